/*
 * Declares a three-level logging contract, with static helpers for error and warn that take a mask
 * and a marker. Each helper throws UnsupportedOperationException when the marker is non-null, and
 * otherwise forwards to the given logger.
 */
package app.billing;

public interface Logger {
   void error(String tag, String message, Throwable throwable);

   void warn(String tag, String message, Throwable throwable);

   void debug(String tag, String message);

   // Default-argument helpers: bit 4 of the mask drops the throwable
   public static final class LoggerDefaults {
      /**
       * Example: mask 4 calls logger.error(tag, message, null) whatever throwable was passed,
       * while mask 0 forwards the throwable unchanged.
       */
      public static void error(Logger logger, String tag, String message, Throwable throwable, int mask, Object marker) {
         if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: e");
         } else {
            if ((mask & 4) != 0) {
               throwable = null;
            }

            logger.error(tag, message, throwable);
         }
      }

      /**
       * Follows the same rules as error.
       */
      public static void warn(Logger logger, String tag, String message, Throwable throwable, int mask, Object marker) {
         if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: w");
         } else {
            if ((mask & 4) != 0) {
               throwable = null;
            }

            logger.warn(tag, message, throwable);
         }
      }
   }
}
