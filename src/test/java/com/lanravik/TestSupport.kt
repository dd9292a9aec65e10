/*
 * Shared helpers for the Robolectric tests: a promise that records how it settled, access to the
 * React context and modules that the app's host created, the events sent to JavaScript, a
 * main-looper pump with a deadline, and Firebase sign-in and reads. A typical test passes a
 * JsPromise to a module method, pumps the looper through idleUntil or call, and then reads value
 * or rejectCode.
 */
package com.lanravik

import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaScriptSide
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A promise as JavaScript hands it to a native module. */
class JsPromise : Promise {
  /**
   * Stays null after a rejection and also after resolving with null, so tests check settled or
   * rejectCode to tell those apart.
   */
  var value: Any? = null
  var rejectCode: String? = null
  var settled = false

  override fun resolve(value: Any?) {
    // A second resolve or reject throws, so a module that settles one promise twice fails the
    // test.
    check(!settled) { "settled twice" }
    this.value = value
    settled = true
  }

  override fun reject(code: String?, message: String?) {
    check(!settled) { "settled twice" }
    rejectCode = code
    settled = true
  }

  /**
   * The throwable is dropped; only the code is recorded.
   */
  override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message)

  /**
   * A bare throwable rejects with code EUNSPECIFIED and its message, which may be null.
   */
  override fun reject(throwable: Throwable?) = reject("EUNSPECIFIED", throwable?.message)
}

/** The React context that the app's host built. */
fun reactContext(): ReactContext =
  (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext

/** The module instance that the host created from MainApplication's packages. */
fun <T : NativeModule> module(moduleClass: Class<T>): T = reactContext().getNativeModule(moduleClass)

fun js(): JavaScriptSide = reactContext().javaScriptSide

/**
 * Data of every event sent under this name, keeping the order it has in events.
 */
fun eventsNamed(name: String): List<Any?> = js().events.filter { it.name == name }.map { it.data }

/** Calls a JavaScript-callable method and runs the main looper until its promise settles. */
fun call(block: (JsPromise) -> Unit): JsPromise {
  val promise = JsPromise()
  block(promise)
  idleUntil { promise.settled }
  return promise
}

/**
 * Idles the main looper and then checks done, returning at the first true or once the deadline has
 * passed; a timeout does not fail here, so the caller's own assertion must catch it.
 */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
  val deadline = System.currentTimeMillis() + timeoutMs
  while (true) {
    shadowOf(Looper.getMainLooper()).idle()
    if (done() || System.currentTimeMillis() > deadline) return
    // The short sleep gives background threads time to post their work before the next idle round.
    Thread.sleep(5)
  }
}

/**
 * result reads the task's outcome without waiting, so the anonymous sign-in task must already be
 * complete when it returns.
 */
fun signIn(): String = FirebaseAuth.getInstance().signInAnonymously().result.user.uid

/** The documents of the collection users/{uid}/{path}, in the order that they were added. */
fun userDocs(uid: String, path: String): List<Map<String, Any>> =
  FirebaseFirestore.getInstance().collection("users").document(uid).collection(path).get().result.documents.map { it.data }
