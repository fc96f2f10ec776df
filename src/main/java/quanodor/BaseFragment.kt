package quanodor

/** The base fragment under the name some callers import. */
open class BaseFragment : com.fennomex.camera.base.BaseFragment()
