/*
 * Sends warning, error and debug messages to Android's logcat at the matching levels through
 * android.util.Log, throwing if tag or message is null while allowing a null throwable.
 */
package app.billing;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class LogcatLogger implements Logger {
   @Override
   public void warn(String tag, String message, Throwable throwable) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(message, "message");
      Log.w(tag, message, throwable);
   }

   @Override
   public void error(String tag, String message, Throwable throwable) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(message, "message");
      Log.e(tag, message, throwable);
   }

   @Override
   public void debug(String tag, String message) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(message, "message");
      Log.d(tag, message);
   }
}
