/*
 * Returns string keys by index, from a native library once it has loaded and otherwise from three
 * fixed arrays of four entries each. loadNativeLibrary must run first for the native path to be
 * used, because it sets the state that getSecurityKey checks on every call. If loading or a native
 * call throws, the error is logged and reported, and the lookup falls back to the arrays.
 */
package co.mellavo.crux_sdk_android.vitals.controller

import core.CruxSdk
import util.Logger

internal class CppLoader {
    companion object {
        private fun pickKey(ind: Int): String {
            //extract array index and key index
            val arrayIndex = ind / 4
            val keyIndex = ind % 4

            return when (arrayIndex) {
                0 -> firstKeys.getOrElse(keyIndex) { "" }
                1 -> secondKeys.getOrElse(keyIndex) { "" }
                2 -> thirdKeys.getOrElse(keyIndex) { "" }
                else -> ""
            }
        }

        /**
         * Native function to get the security key
         * @param ind: Int
         * @return String
         */
        @JvmStatic
        external fun getKey(ind: Int): String?

        fun getSecurityKey(ind: Int): String? {
            try {
                // return the key
                return if (state == loadedState) getKey(ind + 1) else pickKey(ind)
            } catch (e: Exception) {
                logger.warn(msg = "Error in getSecurityKeys: ${e.message}")
                CruxSdk.getInstance().getCrashReporter().recordException(e)
            } catch (e: UnsatisfiedLinkError) {
                logger.warn(msg = "Error in loadNativeLibrary UnsatisfiedLinkError: $e")
                val exception = Exception("UnsatisfiedLinkError: ${e.message}", e)
                CruxSdk.getInstance().getCrashReporter().recordException(exception)
            }
            // This line is reached only after a caught failure, so a failing native call still
            // yields the array fallback.
            return pickKey(ind)
        }

        /**
         * Load the native library
         */
        fun loadNativeLibrary() {
            try {
                System.loadLibrary("CruxCppLoader")
                // State is set only after loadLibrary returns, so a failed load leaves state at
                // "3" and keeps getSecurityKey on the fallback path.
                state = loadedState
            } catch (e: Exception) {
                logger.warn(msg = "Error in loadNativeLibrary: $e")
                CruxSdk.getInstance().getCrashReporter().recordException(e)
            } catch (e: UnsatisfiedLinkError) {
                logger.warn(msg = "Error in loadNativeLibrary UnsatisfiedLinkError: $e")
                val exception = Exception("UnsatisfiedLinkError: ${e.message}", e)
                CruxSdk.getInstance().getCrashReporter().recordException(exception)
            }
        }

        private val firstKeys = arrayOf(
            "QCMkViVeJV5CJiMkTjN2NTN2NDUzMzZCJkJSVUVJQGs=",
            "VyRCJjM0M2I3TiUqIyReJSZiMiYoXiltXygqK1B9eyw=",
            "djN+IVhEQ0BWMzVCTiR2NzZSTVBvbmllYnV3djxVMDs=",
            "QCMkQl41IDdudFJNbnc1OGI3TiYlOHc0N2c1I14kdjI="
        )

        private val secondKeys = arrayOf(
            "7QGRcZ1O+Yt6MgZ0/jCgZQ==",
            "RKrEkKy0QzfWSTizf+ThYg==",
            "k52AgPka3PYPBtZaQjakiw==",
            "maGkqF/xx16X5+lOfapsAw=="
        )

        private val thirdKeys = arrayOf(
            "H0wW0nderFu!!#%^TWS@QT",
            "@\$%YHEQ\$u373q@\$&^@&YQ#W",
            "&YQ#Whbb3#%T^*^(#n4qc46226v45\$%#VC^",
            "\$%^TQ%#ABQ#Uq3\\FDGXJNhtu\$^Bq4q363"
        )

        /**
         * Anyone can read state, but only this companion can write it; each key request compares
         * it with loadedState.
         */
        var state = "3"
            private set
        private val loadedState = "4"
        val logger: Logger = Logger("crux.CruxCppLoader")
    }
}
