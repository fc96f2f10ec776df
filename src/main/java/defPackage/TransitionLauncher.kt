/*
 * Opens PhotoPageActivity from any Activity with a scene transition, passing the transition
 * options as a bundle.
 */
package defPackage

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent

fun Activity.startWithTransition() {
  val intent = Intent(this, PhotoPageActivity::class.java)
  val options = ActivityOptions.makeSceneTransitionAnimation(this)
  startActivity(intent, options.toBundle())
}
