/*
 * Uploads a user's pending collected images and then submits one collect record that references
 * them. Pending rows are read for the agent member shown by the view, or for the session user when
 * there is none, and each row's resource entity is loaded. Every image is uploaded on its own
 * callback; a shared counter, URL list and comparison URL let the final submission fire only after
 * the last success. Any failed upload, failed parse or finished submission deletes every loaded
 * collect row and resource row, so the local queue is cleared whatever the outcome.
 */
package com.calvatix.socialsecurity_recognize.flow.collect

import android.support.v4.util.ArrayMap
import com.fasterxml.jackson.databind.ObjectMapper
import com.calvatix.socialsecurity.module_common.base.BaseMvpPresenterImpl
import com.calvatix.socialsecurity.module_common.bean.UniversalFile
import com.calvatix.socialsecurity.module_common.util.log.Logger
import com.calvatix.socialsecurity.module_common.http.UploadCallback
import com.calvatix.socialsecurity.module_common.http.ResultObserver
import com.calvatix.socialsecurity.module_common.showMessage
import com.calvatix.socialsecurity_recognize.AppEnvironment
import com.calvatix.socialsecurity_recognize.data.source.RemoteCollectDataSource
import com.calvatix.socialsecurity_recognize.database.dao.CollectDaoUtil
import com.calvatix.socialsecurity_recognize.database.dao.ResourceDaoUtil
import com.calvatix.socialsecurity_recognize.database.entity.ResourceEntity
import okhttp3.ResponseBody
import java.io.File

/**
 * Works against the nullable view from BaseMvpPresenterImpl; every callback rechecks it with safe
 * calls, because the view may be gone by the time an upload returns.
 */
class CollectPresenter : BaseMvpPresenterImpl<CollectContact.View>(), CollectContact.Presenter {
    /**
     * One data source serves both the per-image file uploads and the final collect submission.
     */
    val dataSource = RemoteCollectDataSource()


    /**
     * authImageUrl, when non-null, replaces the default auth image; isUniversal goes to
     * uploadCollect and decides whether identity fields are sent; isRelative chooses where those
     * fields come from.
     */
    override fun uploadCollectData(authImageUrl: String?, isUniversal: Boolean, isRelative: Boolean) {
        // Does nothing when there is no view or context, so no rows are read or deleted.
        view?.context?.let { context ->
            val collectDaoUtil = CollectDaoUtil(context)
            val resDaoUtil = ResourceDaoUtil(context)
            // Built in the same order as listCollect; the cleanup paths below iterate over this
            // list.
            val resEntities = ArrayList<ResourceEntity>()
            val listCollect = when {
                // A null agentMember means the session user is collecting for themselves, so
                // pending rows are looked up by the session user id.
                view?.agentMember == null -> {
                    val userId = AppEnvironment.session.userInfo?.userId
                    // With no logged-in user id the list is empty, and the validation below then
                    // shows its toast without deleting anything.
                    if (userId == null) emptyList() else collectDaoUtil.findHaveNotUploaded(userId)//未上传的
                }
                else -> {
                    // In agent mode both agentMember and its userId must be non-null, or this line
                    // throws.
                    val userId = view?.agentMember!!.userId!!
                    collectDaoUtil.findHaveNotUploaded(userId)
                }
            }

            for (bean in listCollect) {
                // Each pending collect row points at one resource row through resourceId.
                val resourceEntity = resDaoUtil.findById(bean.resourceId)
                resEntities.add(resourceEntity)
            }

            //判断信息是否完整
            val userInfo = AppEnvironment.session.userInfo
            // Checks run in order: a missing session user id wins over missing session data, and
            // only when both are present does any upload start.
            when {
                userInfo?.userId == null -> {
                    view?.showToast("您的登录信息失效，请返回重试")
                    // The pending rows are removed even though nothing was uploaded, so the same
                    // rows are not retried later.
                    resEntities.forEach { entity ->
                        collectDaoUtil.deleteById(entity.id!!)
                        resDaoUtil.delete(entity)
                    }
                }
                AppEnvironment.session.data == null -> {
                    view?.showToast("数据获取失败，请返回重试")
                    resEntities.forEach { entity ->
                        collectDaoUtil.deleteById(entity.id!!)
                        resDaoUtil.delete(entity)
                    }
                }
                else -> {

                    // These four values are captured by every upload callback and are the only
                    // state shared between them.
                    val collectImages = arrayListOf<String>()
                    // size is fixed before any upload starts, so the submission below fires only
                    // when the number of successes reaches the number of loaded entities. If
                    // nothing is pending, the loop has no work and nothing is sent.
                    val size = resEntities.size
                    var index = 0
                    var compareImage: String? = null

                    resEntities.forEach { resourceEntity ->
                        //批量上传，并在全部上传成功后批量添加
                        if (resourceEntity.resourcePath == view?.imagePath) {
                            dataSource.uploadFile(view!!.context, File(resourceEntity.resourcePath), object : UploadCallback<ResponseBody>() {
                                override fun onProgress(progress: Int) {

                                }

                                override fun onSuccess(result: ResponseBody) {
                                    try {
                                        // The response body is read once as a string and parsed
                                        // with Jackson through UniversalFileTypeReference.
                                        val file = ObjectMapper().readValue<UniversalFile>(result.string(), UniversalFileTypeReference())
                                        // A null parse result is treated like a failed upload: all
                                        // rows are cleared and a toast is shown.
                                        if (file == null) {
                                            resEntities.forEach {
                                                collectDaoUtil.deleteById(it.id!!)
                                                resDaoUtil.delete(it)
                                            }
                                            view?.showToast("上传失败，请重试")
                                            return
                                        }

                                        //删除本地文件
                                        Logger.d("delete file ${File(resourceEntity.resourcePath).deleteRecursively()}")

                                        // index counts only successful uploads. For example, with
                                        // 3 entities the third success sees index == 3 and
                                        // submits. If one upload fails, the others can reach at
                                        // most 2, so nothing is submitted.
                                        index++
                                        collectImages.add(file.url!!)
                                        // URLs are appended in completion order, not in
                                        // resEntities order.
                                        compareImage = file.url!!
                                        Logger.d("-->count:$index / sum : $size ")

                                        if (index == size) {

                                            val map = ArrayMap<String, Any?>()
                                            map["collectImages"] = collectImages
                                            // The version string is taken from the first entity
                                            // only. For example, a key version "5" and a level "2"
                                            // give "5-2-Android".
                                            map["sdkVersion"] = "${resEntities[0].featureKeyVersion}-${resEntities[0].featureLevel}-Android"

                                            //是否活体
                                            map["status"] = if (AppEnvironment.session.isLive && AppEnvironment.session.isVerified && AppEnvironment.session.isFaceOk) "1" else "0"
                                            if (view?.agentMember != null) {
                                                map["isAgent"] = "1"
                                                map["agentUserId"] = view?.agentMember?.userId
                                            }
                                            // The score is multiplied by 100, so 0.87 becomes 87.
                                            // The value is null when the view or its score is
                                            // null.
                                            map["authScore"] = view?.score?.times(100)
                                            // Without authImageUrl, the last URL in completion
                                            // order is used.
                                            map["authImage"] = authImageUrl ?: collectImages[collectImages.size - 1]
                                            map["compareImage"] = compareImage
                                            // A universal relative request sends the agent
                                            // member's identity plus the view's relatives. A
                                            // universal non-relative request sends the session
                                            // user's identity. A non-universal request sends
                                            // neither.
                                            if (isUniversal) {
                                                if (isRelative) {
                                                    map["relatives"] = view?.relatives
                                                    map["userName"] = view?.agentMember?.userName
                                                    map["idNumberEnc"] = view?.agentMember?.idNumberEnc
                                                } else {
                                                    map["userName"] = AppEnvironment.session.userInfo?.userName
                                                    map["idNumberEnc"] = AppEnvironment.session.userInfo?.idNumberEnc
                                                }
                                            }
                                            if (view?.agentMember != null) {
                                                map["isAgent"] = "1"
                                                map["agentUserId"] = view?.agentMember?.userId
                                            }
                                            // deviceToken is left out of the map entirely, rather
                                            // than sent as null, when the session has none.
                                            if (AppEnvironment.session.deviceToken != null) {
                                                map["deviceToken"] = AppEnvironment.session.deviceToken
                                            }
                                            map["deviceType"] = "Android"
                                            map["deviceVersion"] = AppEnvironment.session.deviceVersion
                                            // A resultCode of 0 is success. Both outcomes delete
                                            // the local rows, and only success passes the returned
                                            // data to the view, or 0L when that data is null.
                                            dataSource.uploadCollect(isUniversal, map, ResultObserver(view?.context, false) {
                                                if (it.resultCode == 0) {
                                                    resEntities.forEach { entity ->
                                                        collectDaoUtil.deleteById(entity.id!!)
                                                        resDaoUtil.delete(entity)
                                                    }
                                                    view?.onUploadCollectSuccess(it.data ?: 0L)
                                                } else {
                                                    resEntities.forEach { entity ->
                                                        collectDaoUtil.deleteById(entity.id!!)
                                                        resDaoUtil.delete(entity)
                                                    }
                                                    view?.showToast(it.showMessage())
                                                }
                                            })

                                        }
                                    } catch (e: Throwable) {
                                        // Catching Throwable also covers a null url hitting the !!
                                        // above, and any parse error. Every such case clears all
                                        // rows.
                                        e.printStackTrace()
                                        resEntities.forEach {
                                            collectDaoUtil.deleteById(it.id!!)
                                            resDaoUtil.delete(it)
                                        }
                                        view?.showToast("上传失败，请重试")
                                    }
                                }

                                // One failed upload clears every row, while the other uploads
                                // still in flight keep running but can no longer trigger the
                                // submission.
                                override fun onFailure(t: Throwable) {
                                    t.printStackTrace()
                                    resEntities.forEach {
                                        collectDaoUtil.deleteById(it.id!!)
                                        resDaoUtil.delete(it)
                                    }
                                    view?.showToast(t.showMessage())
                                }
                            })
                            // This log runs right after the upload is started, before any callback
                            // fires.
                            Logger.d("upload compare collect image ${resourceEntity.id}:${resourceEntity.resourcePath}")
                        } else {
                            Logger.d("upload collect image ${resourceEntity.id}:${resourceEntity.resourcePath}")
                            // Other entities follow the same flow but do not set compareImage. The
                            // submission sends whatever the comparison upload has stored by then,
                            // which is null if it has not yet succeeded or no entity matched.
                            dataSource.uploadFile(view!!.context, File(resourceEntity.resourcePath), object : UploadCallback<ResponseBody>() {
                                override fun onSuccess(result: ResponseBody) {
                                    try {
                                        val file = ObjectMapper().readValue<UniversalFile>(result.string(), UniversalFileTypeReference())

                                        if (file == null) {
                                            resEntities.forEach {
                                                collectDaoUtil.deleteById(it.id!!)
                                                resDaoUtil.delete(it)
                                            }
                                            view?.showToast("上传失败，请重试")
                                            return
                                        }

                                        //删除本地文件
                                        Logger.d("delete file ${File(resourceEntity.resourcePath).deleteRecursively()}")


                                        // Shares the counter with the comparison branch, so a
                                        // success on either path moves the total toward size.
                                        index++
                                        collectImages.add(file.url!!)
                                        Logger.d("-->count:$index / sum : $size ")

                                        if (index == size) {

                                            val map = ArrayMap<String, Any?>()
                                            map["collectImages"] = collectImages
                                            map["sdkVersion"] = "${resEntities[0].featureKeyVersion}-${resEntities[0].featureLevel}-Android"

                                            //是否活体
                                            map["status"] = if (AppEnvironment.session.isLive && AppEnvironment.session.isVerified && AppEnvironment.session.isFaceOk) "1" else "0"
                                            if (view?.agentMember != null) {
                                                map["isAgent"] = "1"
                                                map["agentUserId"] = view?.agentMember?.userId
                                            }

                                            map["authScore"] = view?.score?.times(100)
                                            // collectImages cannot be empty here, because this
                                            // code runs only after at least one URL was added.
                                            map["authImage"] = authImageUrl ?: collectImages[collectImages.size - 1]
                                            map["compareImage"] = compareImage
                                            if (isUniversal) {
                                                if (isRelative) {
                                                    map["relatives"] = view?.relatives
                                                    map["userName"] = view?.agentMember?.userName
                                                    map["idNumberEnc"] = view?.agentMember?.idNumberEnc
                                                } else {
                                                    map["userName"] = AppEnvironment.session.userInfo?.userName
                                                    map["idNumberEnc"] = AppEnvironment.session.userInfo?.idNumberEnc
                                                }
                                            }
                                            if (view?.agentMember != null) {
                                                map["isAgent"] = "1"
                                                map["agentUserId"] = view?.agentMember?.userId
                                            }
                                            if (AppEnvironment.session.deviceToken != null) {
                                                map["deviceToken"] = AppEnvironment.session.deviceToken
                                            }
                                            map["deviceType"] = "Android"
                                            map["deviceVersion"] = AppEnvironment.session.deviceVersion
                                            // The same submission is made as in the comparison
                                            // branch, with identical cleanup on either result
                                            // code.
                                            dataSource.uploadCollect(isUniversal, map, ResultObserver(view?.context, false) {
                                                if (it.resultCode == 0) {
                                                    resEntities.forEach { entity ->
                                                        collectDaoUtil.deleteById(entity.id!!)
                                                        resDaoUtil.delete(entity)
                                                    }
                                                    view?.onUploadCollectSuccess(it.data ?: 0L)
                                                } else {
                                                    resEntities.forEach { entity ->
                                                        collectDaoUtil.deleteById(entity.id!!)
                                                        resDaoUtil.delete(entity)
                                                    }
                                                    view?.showToast(it.showMessage())
                                                }
                                            })

                                        }
                                    } catch (e: Exception) {
                                        // Only Exception is caught on this path. Parse failures
                                        // and a null url still clear all rows and show a toast.
                                        e.printStackTrace()
                                        resEntities.forEach {
                                            collectDaoUtil.deleteById(it.id!!)
                                            resDaoUtil.delete(it)
                                        }
                                        view?.showToast("上传失败，请重试")
                                    }
                                }

                                // Any network failure for a non-comparison image clears all rows,
                                // just as it does for the comparison image.
                                override fun onFailure(t: Throwable) {
                                    t.printStackTrace()
                                    resEntities.forEach {
                                        collectDaoUtil.deleteById(it.id!!)
                                        resDaoUtil.delete(it)
                                    }
                                    view?.showToast(t.showMessage())
                                }

                                override fun onProgress(progress: Int) {

                                }
                            })
                        }
                    }

                }
            }
        }
    }
}
