package contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.core.content.ContextCompat

/**
 * An [ActivityResultContract] for requesting multiple runtime permissions. The return type of this
 * is a map from permission to grant state (`true` for granted, `false` for denied).
 *
 * If all requested permissions are already granted, the result is delivered synchronously.
 */
class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>() {
    override fun createIntent(context: Context, input: Array<String>): Intent {
        return createRequestIntent(input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A cancelled or failed request yields an empty map, the same as missing extras, so
        // callers cannot tell these cases apart.
        if (resultCode != Activity.RESULT_OK) {
            return emptyMap()
        }
        if (intent == null) {
            return emptyMap()
        }
        val permissions: Array<String>? = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults: IntArray? = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        if (grantResults == null || permissions == null) {
            return emptyMap()
        }
        // zip stops at the shorter array, so a permission without a matching grant result is
        // dropped from the map.
        val result = grantResults.map { it == PackageManager.PERMISSION_GRANTED }
        return permissions.filterNotNull().zip(result).toMap()
    }

    /**
     * Returning null means some permission is not granted yet and the request intent is launched.
     * With no permissions, the result is delivered at once as an empty map.
     */
    override fun getSynchronousResult(context: Context, input: Array<String>): SynchronousResult<Map<String, Boolean>>? {
        if (input.isEmpty()) {
            return SynchronousResult(emptyMap())
        }
        var allGranted = true
        input.forEach {
            // return@forEach only skips to the next element, so every permission is still checked.
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false
                return@forEach
            }
        }
        return if (allGranted) {
            SynchronousResult(input.associate { it to true })
        } else null
    }

    companion object {
        /**
         * Create an intent to request multiple permissions.
         *
         * @param input the permissions to request
         *
         * @return an intent to request multiple permissions
         */
        fun createRequestIntent(input: Array<String>): Intent {
            return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
        }
    }
}
