/*
 * Discards every message but still throws, as LogcatLogger does, when tag or message is null, so
 * callers meet the same null rules whichever logger is in use.
 */
package app.billing;

import kotlin.jvm.internal.Intrinsics;

public final class NoOpLogger implements Logger {
   @Override
   public void warn(String tag, String message, Throwable throwable) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(message, "message");
   }

   @Override
   public void error(String tag, String message, Throwable throwable) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(message, "message");
   }

   @Override
   public void debug(String tag, String message) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(message, "message");
   }
}
