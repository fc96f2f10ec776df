package com.fennomex.camera.base

/** The base fragment under the name some callers import. */
open class BaseFragment2 : BaseFragment()
