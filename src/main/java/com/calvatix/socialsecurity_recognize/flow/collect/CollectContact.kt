/*
 * Splits the collect step between a view and a presenter. The view supplies the inputs an upload
 * needs and shows its outcome; the presenter starts the upload, given the auth image URL and two
 * flags.
 */
package com.calvatix.socialsecurity_recognize.flow.collect

import android.content.Context
import com.calvatix.socialsecurity.module_common.bean.AgentMember

interface CollectContact {
    interface View {
        val context: Context?

        /** Set when an agent collects for this member instead of the session user. */
        val agentMember: AgentMember?

        /** The path of the compare image among the pending resources. */
        val imagePath: String?
        val score: Float?
        val relatives: String?

        fun showToast(message: String)

        fun onUploadCollectSuccess(id: Long)
    }

    interface Presenter {
        fun uploadCollectData(authImageUrl: String?, isUniversal: Boolean, isRelative: Boolean)
    }
}
