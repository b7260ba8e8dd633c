/*
 * Drives the face recognition screen: timers prompt the user, face tracking and comparison feed
 * results to the view, and a passing match is saved locally and then uploaded. startBeginTimer
 * counts down from 3, starts a repeating voice prompt, and at -1 tells the view and starts
 * startFailTimer. doDetectFace tracks faces on the caller's thread, while doRecognize compares on
 * a computation thread and delivers the result on the main thread. uploadAuthResult stores
 * database rows, then a chain of uploads ends in uploadPassResult or uploadUniversalPassResult.
 * Those two poll the shared voiceComplete flag, which playSound sets, before reporting to the
 * view.
 */
package com.calvatix.socialsecurity_recognize.flow

import android.support.v4.util.ArrayMap
import com.arcsoft.facetracking.AFT_FSDKEngine
import com.arcsoft.facetracking.AFT_FSDKFace
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.calvatix.socialsecurity.module_common.base.BaseMvpPresenterImpl
import com.calvatix.socialsecurity.module_common.bean.AgentMember
import com.calvatix.socialsecurity.module_common.bean.ResponseEntity
import com.calvatix.socialsecurity.module_common.bean.UniversalFile
import com.calvatix.socialsecurity.module_common.http.ApiManager
import com.calvatix.socialsecurity.module_common.http.ResponseObserver
import com.calvatix.socialsecurity.module_common.http.ResponseUnwrapper
import com.calvatix.socialsecurity.module_common.http.UploadCallback
import com.calvatix.socialsecurity.module_common.utils.log.AppLogger
import com.calvatix.socialsecurity_recognize.AppEnvironment
import com.calvatix.socialsecurity_recognize.R
import com.calvatix.socialsecurity_recognize.RecognizeType
import com.calvatix.socialsecurity_recognize.data.api.ApiService
import com.calvatix.socialsecurity_recognize.data.remote.FileUploader
import com.calvatix.socialsecurity_recognize.database.dao.AuthenticateDao
import com.calvatix.socialsecurity_recognize.database.dao.ResourceDao
import com.calvatix.socialsecurity_recognize.database.entity.AuthenticateEntity
import com.calvatix.socialsecurity_recognize.database.entity.ResourceEntity
import com.calvatix.socialsecurity_recognize.face.FaceDetector
import com.calvatix.socialsecurity_recognize.face.FaceSoundPlayer
import com.calvatix.socialsecurity_recognize.utils.CountdownTimer
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Most methods read context, userId and flags from the attached view, and several use it through
 * !!, so they expect a view to be attached when they run.
 */
class RecognizePresenter : BaseMvpPresenterImpl<RecognizeContact.View>(), RecognizeContact.Presenter {

    /**
     * Holds the 500 ms poll started after a result is posted; the poll disposes itself once the
     * prompt sound has finished.
     */
    var voiceCompleteDisposable: Disposable? = null
    /**
     * Replaced on each startFailTimer call, and the previous one is disposed first, so at most one
     * failure timeout is pending.
     */
    var failTimerDisposable: Disposable? = null

    /**
     * Tracking engine shared by every doDetectFace call; it is taken from FaceDetector once when
     * the presenter is created.
     */
    private var faceTrackEngine: AFT_FSDKEngine? = null

    init {
        if (faceTrackEngine == null) {
            faceTrackEngine = FaceDetector.getEngine()
        }
    }

    /**
     * 认证倒计时
     */
    override fun startBeginTimer() {
        // Cancelling first makes a repeated call restart the count instead of running two tick
        // streams.
        CountdownTimer.cancel()
        CountdownTimer.start(1000, object : CountdownTimer.OnTickListener {
            override fun onTick(elapsedTime: Long) {
                // Worked example: elapsedTime 0 gives 3, 3 gives 0 and 4 gives -1; any later tick
                // is below -1 and does nothing.
                val countdown: Long = 3 - elapsedTime
                if (countdown >= 0) {
                    // The hand_on_phone prompt and the repeating voice timer start only on the
                    // first value, 3.
                    if (countdown.toInt() == 3) {
                        if (AppEnvironment.get().isVoiceEnabled) {
                            playSound(R.raw.hand_on_phone)
                        }
                        //开启5秒逻辑
                        voiceTimer()
                    }
                    view?.updateCountdown(countdown)
                } else if (countdown == -1L) {
                    view?.onTimeout()
                    startFailTimer()
                }
            }
        })
    }

    /**
     * 5秒未开始识别开启定时器，每5秒循环播放
     */
    var mUnVoiceDisposable: Disposable? = null

    private fun voiceTimer() {
        // Disposing the previous interval keeps a restarted countdown from stacking two prompt
        // loops.
        if (mUnVoiceDisposable != null) {
            mUnVoiceDisposable!!.dispose()
        }
        // Emits 0, 1, 2 and so on every 5 seconds, starting 5 seconds after subscription;
        // takeWhile lets every such value through, so the loop runs until it is disposed.
        Observable.interval(5000, TimeUnit.MILLISECONDS)
                .takeWhile { it != -1L }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        // Capturing the disposable here lets the next voiceTimer call and the
                        // callbacks below stop the loop.
                        mUnVoiceDisposable = d
                        AppLogger.d("voice interval subscribe")
                    }

                    override fun onNext(t: Long) {
                        if (view != null) {
                            // The closer prompt plays only while the view still reports that voice
                            // is required; playSound checks isVoiceEnabled again.
                            if (view!!.isVoiceRequired) {
                                if (AppEnvironment.get().isVoiceEnabled)
                                    playSound(R.raw.closer)
                            }
                        } else {
                            // With no view attached the loop stops itself rather than firing
                            // forever.
                            mUnVoiceDisposable?.dispose()
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        if (mUnVoiceDisposable != null) {
                            mUnVoiceDisposable!!.dispose()
                        }
                    }

                    override fun onComplete() {
                        AppLogger.d("interval complete")
                        if (mUnVoiceDisposable != null)
                            mUnVoiceDisposable!!.dispose()
                    }
                })
    }

    /**
     * 启动失败定时器
     * 在一定时间内未成功抓拍到人脸后触发失败定时器
     * 根据配置时长进行倒计时
     */
    override fun startFailTimer() {
        if (failTimerDisposable != null) {
            failTimerDisposable!!.dispose()
        }
        val config = AppEnvironment.get().globalConfig
        // Timeout in seconds; if config, auth, authStrategy or timeOut is null the fallback is 10.
        val timeout = config?.auth?.authStrategy?.timeOut ?: 10
        // Emits once after the timeout, which tells the view that no face was captured in time.
        Observable.timer(timeout.toLong(), TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        failTimerDisposable = d
                    }

                    override fun onNext(t: Long) {
                        view?.onFailTimeout()
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onComplete() {
                        failTimerDisposable?.dispose()
                    }
                })
    }

    var voiceComplete: Boolean = false
    /**
     * 播放提示音
     */
    override fun playSound(soundId: Int) {
        // When voice is disabled nothing plays and voiceComplete is not set; the post-upload polls
        // accept this case by also checking isVoiceEnabled.
        if (!AppEnvironment.get().isVoiceEnabled) {
            return
        }
        FaceSoundPlayer.getInstance().play(view?.context, soundId)
        // The listener goes on the shared player instance, so each call replaces the one set by
        // the previous call.
        FaceSoundPlayer.getInstance().setOnCompleteListener(object : FaceSoundPlayer.OnCompleteListener {
            override fun onFinish() {
                voiceComplete = true
            }
        })
    }

    override fun destroySound() {
        FaceSoundPlayer.getInstance().destroy()
    }

    /**
     * 验证图片相似度
     */
    override fun doRecognize(width: Int, height: Int, cameraId: Int, data: ByteArray, mAFT_FSDKFace: AFT_FSDKFace?) {
        // Recognition runs inside Observable.create on a computation thread; an exception there,
        // including from view!! when the view is gone, reaches the error handler and shows an
        // error.
        Observable.create<ArrayMap<String, Any>> {
            it.onNext(FaceDetector.recognize(view!!.context, view!!.userId, width, height, cameraId, data, mAFT_FSDKFace))
            it.onComplete()
        }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    view?.onResult(result)
                }, {
                    it.printStackTrace()
                    view?.showError()
                })
    }

    /**
     * 人脸识别
     */
    override fun doDetectFace(data: ByteArray, width: Int, height: Int): List<AFT_FSDKFace> {
        val faceList = mutableListOf<AFT_FSDKFace>()
        // Runs synchronously on the caller's thread and fills faceList. The return code is only
        // logged, so the caller gets whatever faceList holds, possibly empty.
        val trackResult = faceTrackEngine!!.AFT_FSDK_FaceFeatureDetect(
                data,
                width,
                height,
                2050,
                faceList)
        AppLogger.d("error -> ${trackResult.code} , result -> ${faceList.size}")
        return faceList
    }

    /**
     * 采集识别认证成功后上传产生的文件
     * isUniversal 是否通用采集
     */
    override fun uploadAuthResult(compareImageUrl: String, finalBmp: String, maxScore: Float, upload: Boolean, isUniversal: Boolean, agentUserId: Long?, agentMember: AgentMember?) {
        // The resource row is inserted first because its returned id links the authenticate row to
        // the image file.
        val resource = ResourceEntity()
        resource.createTime = Date()
        resource.resourcePath = finalBmp
        val resourceId = ResourceDao(view?.context).insert(resource)
        val authenticate = AuthenticateEntity()
        authenticate.authenticateResourceId = resourceId
        authenticate.userId = view?.userId
        // Stored as a percentage, for example maxScore 0.82 gives 82.0, which is the scale of the
        // thresholds in the result posts.
        authenticate.score = 100 * maxScore
        // The record starts as not uploaded and stays in the database even when upload is false.
        authenticate.isUpload = 0
        authenticate.createTime = Date()
        AuthenticateDao(view?.context).insert(authenticate)
        // With upload false the flow ends after the local inserts and the view gets no completion
        // callback from this presenter.
        if (upload) {
            //分开上传文件
            uploadAuthenticateImage(compareImageUrl, resource.resourcePath, authenticate, isUniversal, agentUserId, agentMember)
        }
    }

    /**
     * 上传验证的图片
     * 需要两张照片
     */
    private fun uploadAuthenticateImage(compareImageUrl: String?, resourcePath: String, authenticate: AuthenticateEntity, universal: Boolean, agentUserId: Long?, agentMember: AgentMember?) {
        // The captured image is uploaded first, and the JSON response is parsed with Jackson into
        // a UniversalFile whose url becomes authImage.
        FileUploader().upload(view?.context, File(resourcePath), object : UploadCallback<ResponseBody> {
            override fun onUpLoadSuccess(response: ResponseBody) {
                val json = response.string()
                val authImage: UniversalFile? = ObjectMapper().readValue(json, object : TypeReference<UniversalFile>() {})
                if (authImage != null) {
                    // The local capture file is deleted only after its upload response parses to a
                    // non-null object.
                    AppLogger.d("delete file ${File(resourcePath).deleteRecursively()}")
                    // A compare image with an http or https URL is posted as it is; any other
                    // value is treated as a local path and uploaded first.
                    if (compareImageUrl?.startsWith("http://") == true || compareImageUrl?.startsWith("https://") == true) {
                        // universal selects the GET result endpoint, and otherwise the POST
                        // endpoint with identity fields is used.
                        if (universal) {
                            uploadUniversalPassResult(compareImageUrl, authenticate, authImage, agentUserId, agentMember)
                        } else {
                            uploadPassResult(compareImageUrl, authenticate, authImage, agentUserId, agentMember)
                        }
                    } else {
                        uploadLocalCompareImage(compareImageUrl, authenticate, authImage, agentUserId, universal, agentMember)
                    }
                }
            }

            override fun onUpLoadFailed(throwable: Throwable) {
                throwable.printStackTrace()
                // An upload failure only shows an error; the local record remains with isUpload 0.
                view?.showError()
            }

            override fun onUpLoadProgress(progress: Int) {

            }
        })
    }

    private fun uploadLocalCompareImage(compareImageUrl: String?, authenticate: AuthenticateEntity, authImage: UniversalFile, agentUserId: Long?, universal: Boolean, agentMember: AgentMember?) {
        // Uploads the local compare image so that the server URL returned for it, not the local
        // path, is sent as compareImage.
        FileUploader().upload(view?.context, File(compareImageUrl), object : UploadCallback<ResponseBody> {
            override fun onUpLoadSuccess(response: ResponseBody) {
                val json = response.string()
                val universalFile: UniversalFile? = ObjectMapper().readValue(json, object : TypeReference<UniversalFile>() {})
                if (universalFile != null) {
                    AppLogger.d("delete local file ${File(compareImageUrl)}")
                    if (universal) {
                        uploadUniversalPassResult(universalFile.url, authenticate, authImage, agentUserId, agentMember)
                    } else {
                        uploadPassResult(universalFile.url, authenticate, authImage, agentUserId, agentMember)
                    }
                }
            }

            override fun onUpLoadFailed(throwable: Throwable) {
                throwable.printStackTrace()
                view?.showError()
            }

            override fun onUpLoadProgress(progress: Int) {
            }
        })
    }

    /**
     * 认证成功后更新认证结果
     */
    private fun uploadPassResult(compareImageUrl: String?, authenticate: AuthenticateEntity, universalFile: UniversalFile, agentUserId: Long?, agentMember: AgentMember?) {
        // Values may be null, and the map is passed whole to the POST call.
        val params: ArrayMap<String, Any?> = ArrayMap()
        // Agent details come from agentMember, which also overrides the identity number and name
        // further down.
        if (agentMember != null) {
            params["agentUserId"] = agentMember.userId
            params["isAgent"] = "1"
        }
        // isRelative is added only when the view reports it as true.
        if (view != null && view!!.isRelative) {
            params["isRelative"] = view?.isRelative
        }
        params["compareImage"] = compareImageUrl
        params["deviceVersion"] = AppEnvironment.get().deviceVersion
        if (AppEnvironment.get().deviceToken != null) {
            params["deviceToken"] = AppEnvironment.get().deviceToken
        }
        params["deviceType"] = "Android"
        params["authImage"] = universalFile.url
        // COLLECT uses the collect strategy's maxScore and falls back to the auth client collect
        // strategy; other types use the auth strategy's maxScore.
        val collectScore = if (view?.recognizeType == RecognizeType.COLLECT) {
            AppEnvironment.get().globalConfig?.collect?.collectStrategy?.maxScore
                    ?: AppEnvironment.get().globalConfig?.auth?.authStrategy?.configClientCollectStrategy?.maxScore
        } else {
            AppEnvironment.get().globalConfig?.auth?.authStrategy?.maxScore
        }
        // The comparison is strict: with threshold 80, score 82 gives "1" but 80 gives "-1"; with
        // no threshold configured, 75 is used.
        val status = if (authenticate.score > (collectScore?.toFloat() ?: 75f)) "1" else "-1"
        params["score"] = authenticate.score
        params["clientAuthStatus"] = status
        params["idNumberEnc"] = agentMember?.idNumberEnc ?: AppEnvironment.get().userInfo?.idNumberEnc
        params["userName"] = agentMember?.userName ?: AppEnvironment.get().userInfo?.userName
        params["sdkVersion"] = authenticate.recognizeAlgorithm + authenticate.recognizeVersion
        // baseUrl!! throws if the environment has no base URL set.
        val observable = ApiManager.createService(AppEnvironment.get().baseUrl!! + "/foundation/v1.0/mobile/", ApiService::class.java).post(params = params)
        ApiManager.execute(observable, ResponseObserver<ResponseEntity<Any>>(view?.context, false) { response ->
            if (view?.context != null) {
                // Only resultCode 0 proceeds to completion; any other code shows an error.
                when (response.resultCode) {
                    0 -> {
                        //语音播放结束后拉起
                        voiceCompleteDisposable = Observable.interval(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                            AppLogger.d("voiceComplete-> $voiceComplete")
                            if (voiceComplete || !AppEnvironment.get().isVoiceEnabled) {
                                if (voiceCompleteDisposable != null && voiceCompleteDisposable?.isDisposed == false) {
                                    voiceCompleteDisposable?.dispose()
                                }
                                // The pass sound plays only for status "1", but the view gets
                                // onAuthComplete with either status.
                                if (status == "1") {
                                    if (AppEnvironment.get().isVoiceEnabled)
                                        playSound(R.raw.pass)
                                }
                                view?.onAuthComplete(status)
                            }
                        }
                    }
                    else -> {
                        view?.showError()
                    }
                }
            }
        })
    }

    /**
     * 上传通用认证结果
     */
    private fun uploadUniversalPassResult(compareImageUrl: String?, authenticate: AuthenticateEntity, universalFile: UniversalFile, agentUserId: Long?, agentMember: AgentMember?) {
        // Unlike uploadPassResult, this version takes agent data from agentUserId and sends no
        // identity number, user name or relative flag.
        val params: ArrayMap<String, Any?> = ArrayMap()
        if (agentUserId != null) {
            params["agentUserId"] = agentUserId
            params["isAgent"] = "1"
        }
        params["authImage"] = universalFile.url
        val collectScore = if (view?.recognizeType == RecognizeType.COLLECT) {
            AppEnvironment.get().globalConfig?.collect?.collectStrategy?.maxScore
                    ?: AppEnvironment.get().globalConfig?.auth?.authStrategy?.configClientCollectStrategy?.maxScore
        } else {
            AppEnvironment.get().globalConfig?.auth?.authStrategy?.maxScore
        }
        val status = if (authenticate.score > (collectScore?.toFloat() ?: 75f)) "1" else "-1"
        params["clientAuthStatus"] = status
        params["compareImage"] = compareImageUrl
        if (AppEnvironment.get().deviceToken != null) {
            params["deviceToken"] = AppEnvironment.get().deviceToken
        }
        params["deviceType"] = "Android"
        params["deviceVersion"] = AppEnvironment.get().deviceVersion
        params["score"] = authenticate.score
        params["sdkVersion"] = authenticate.recognizeAlgorithm + authenticate.recognizeVersion
        // Sends the parameters as a GET request, and ResponseUnwrapper turns each response into
        // its payload before the observer sees it.
        val observable = ApiManager.createService(AppEnvironment.get().baseUrl!! + "/foundation/v1.0/mobile/", ApiService::class.java).get(params = params).map { ResponseUnwrapper<Any>().apply(it) }
        // No resultCode branch here; any value that reaches this callback starts the completion
        // poll.
        ApiManager.execute(observable, ResponseObserver<Any>(view?.context, false) {
            if (view?.context != null) {
                //语音播放结束后拉起
                voiceCompleteDisposable = Observable.interval(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    AppLogger.d("voiceComplete-> $voiceComplete")
                    if (voiceComplete || !AppEnvironment.get().isVoiceEnabled) {
                        if (voiceCompleteDisposable != null && voiceCompleteDisposable?.isDisposed == false) {
                            voiceCompleteDisposable?.dispose()
                        }
                        if (status == "1") {
                            if (AppEnvironment.get().isVoiceEnabled)
                                playSound(R.raw.pass)
                        }
                        view?.onAuthComplete(status)
                    }
                }
            }
        })
    }

}
