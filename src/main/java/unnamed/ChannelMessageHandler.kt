/*
 * Routes callbacks from several plugins through one class: the kind chosen at construction picks a
 * branch, and target is cast to whatever that branch expects. The message channel path reads
 * arguments from a list by position, calls a platform or host API, and replies with a one-element
 * list holding null or a result, or with the list ErrorMapper builds from a thrown error. The
 * other overrides carry player listener events, dynamic link failures, subtitle cue samples and
 * track candidates. A kind paired with the wrong target fails with ClassCastException when the
 * cast runs.
 */
package unnamed

import android.content.Intent
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import channels.StreamChannel
import collect.ImmutableItemList
import collect.ImmutableItems
import common.MessageChannel
import common.Preconditions
import contract.PickMedia
import contract.PickMultipleMedia
import dynamiclinks.DynamicLinksPlugin
import firebasecore.AppHostResult
import firebasecore.CoreHostResult
import firebasecore.CoreMessages
import firebasecore.CorePlugin
import imagepicker.ImagePickerPlugin
import imagepicker.PickerMessages
import imagepicker.PickerResult
import imagepicker.PickerUtils
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import lambda.PairRunnable
import listeners.ListenerGroup
import listeners.ValueConsumer
import media.EventFlags
import media.MediaTrackGroup
import media.PlayerApi
import media.PlayerDetails
import playback.PlaybackListener
import player.PlayerImpl
import player.TaskRunnable
import pluginapi.ApiHandler
import pluginapi.ApiMessages
import result.MediaRequest
import subtitle.CueSampleExtractor
import subtitle.TimedCues
import tasks.FailureListener
import tasks.TaskSource
import trackselection.TrackSelector
import util.ErrorMapper
import webview.CookieManagerHost
import webview.CookieRemoveCallback
import webview.InstanceManager
import webview.WebChromeClientProxyApi
import webview.WebViewClientHost
import webview.WebViewClientHostImpl
import webview.WebViewHostApi
import webview.WebViewProxy
import webview.WebViewProxyImpl
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

/**
 * Several unrelated callback interfaces share one implementation, so target and kind together
 * decide the behaviour of every override; the same instance is only meaningful for the interface
 * its kind was built for.
 */
class ChannelMessageHandler(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : MessageChannel.MessageHandler, ListenerGroup.Event, ListenerGroup.IterationFinishedEvent,
    TrackSelector.TrackInfo.Factory, ValueConsumer, FailureListener,
    ApiHandler.Listener, StreamChannel.Callback {

    // The kind selects which channel call this handler serves.
    override fun handleMessage(message: Any?, reply: MessageChannel.Reply) {
        when (kind) {
            0 -> {
                val api = target as ToggleHostApi
                // Arguments arrive as a positional list, so index 0 here must be the ToggleMessage
                // the caller encoded first.
                val args = message as List<Any?>
                val toggleMessage = args[0] as ToggleMessage
                // Either path ends in exactly one reply: a list holding a single null on success,
                // or the wrapped error, so the caller always receives an answer.
                val wrapped: List<Any?> = try {
                    api.toggle(toggleMessage)
                    listOf(null)
                } catch (exception: Throwable) {
                    ErrorMapper.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            8 -> {
                val api = target as CoreMessages.AppHostApi
                // The app and core branches do not reply here; outList and reply go into a result
                // object that listenToResponse ties to the task, so the answer follows the pooled
                // runnable's work on the task.
                val outList = ArrayList<Any?>()
                val args = message as ArrayList<Any?>
                // Both arguments are nullable casts, so a null from the caller is passed on to the
                // runnable unchanged rather than failing here.
                val appName = args[0] as String?
                val enabled = args[1] as Boolean?
                val result = AppHostResult(outList, reply)
                val plugin = api as CorePlugin
                val task = TaskSource<Any?>()
                FlutterFirebasePlugin.cachedThreadPool.execute(TaskRunnable(appName, enabled, task, 4))
                plugin.listenToResponse(task, result)
            }
            9 -> {
                val api = target as CoreMessages.CoreHostApi
                val outList = ArrayList<Any?>()
                val result = CoreHostResult(outList, reply)
                val plugin = api as CorePlugin
                val task = TaskSource<Any?>()
                FlutterFirebasePlugin.cachedThreadPool.execute(PairRunnable(plugin, task, 19))
                plugin.listenToResponse(task, result)
            }
            11 -> {
                val pickerApi = target as PickerMessages.PickerApi
                val outList = ArrayList<Any?>()
                val input = message as ArrayList<Any?>
                val source = input[0] as PickerMessages.SourceSpecification?
                val options = input[1] as PickerMessages.GeneralOptions?
                val callback = PickerResult(outList, reply)
                // Three outcomes: without a foreground delegate the call ends with a no_activity
                // error; if the delegate refuses the pending call it finishes with its active
                // error; otherwise a picker screen is launched and the reply comes later through
                // PickerResult.
                val delegate = (pickerApi as ImagePickerPlugin).currentDelegate()
                if (delegate == null) {
                    callback.error(PickerMessages.FlutterError("no_activity", "image_picker plugin requires a foreground activity."))
                } else if (!delegate.setPendingCall(source!!.type, null, callback)) {
                    delegate.finishWithActiveError(callback)
                } else {
                    val intent: Intent
                    // With the photo picker both contracts ask for images and videos; only the
                    // multi-select contract takes a limit, computed from the options by
                    // PickerUtils.maxItems.
                    if (options!!.usePhotoPicker) {
                        if (options.allowMultiple) {
                            val maxItems = PickerUtils.maxItems(options)
                            val multipleContract = PickMultipleMedia(maxItems)
                            val request = MediaRequest()
                            request.mediaType = PickMedia.ImageAndVideo.instance
                            intent = multipleContract.createIntent(delegate.activity, request)
                        } else {
                            val singleContract = PickMedia()
                            val request = MediaRequest()
                            request.mediaType = PickMedia.ImageAndVideo.instance
                            intent = singleContract.createIntent(delegate.activity, request)
                        }
                    } else {
                        // The generic chooser accepts any type and then narrows it to video and
                        // image through the MIME types extra, forwarding allowMultiple.
                        intent = Intent("android.intent.action.GET_CONTENT")
                            .setType("*/*")
                            .putExtra("android.intent.extra.MIME_TYPES", arrayOf("video/*", "image/*"))
                            .putExtra("android.intent.extra.ALLOW_MULTIPLE", options.allowMultiple)
                    }
                    // The result returns to the activity's onActivityResult carrying this request
                    // code, so the code that reads picker results must check the same number.
                    delegate.activity.startActivityForResult(intent, 2347)
                }
            }
            12 -> {
                val api = target as ApiMessages.HostApi
                // Declared var so the catch block can swap in the wrapped error list in place of
                // the result list.
                var outList: ArrayList<Any?> = ArrayList()
                val args = message as ArrayList<Any?>
                val name = args[0] as String?
                val flag = args[1] as Boolean?
                val options = args[2] as ApiMessages.RequestOptions?
                val details = args[3] as ApiMessages.RequestDetails?
                try {
                    // The result goes at index 0 even when handleRequest returns null, so a
                    // successful reply is always a one-element list.
                    outList.add(0, (api as ApiHandler).handleRequest(name, flag, options, details))
                } catch (exception: Throwable) {
                    outList = ErrorMapper.wrapError(exception)
                }
                reply.reply(outList)
            }
            15 -> {
                val instanceManager = target as InstanceManager
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<Any?> = try {
                    // ensureOpen runs first, so a closed manager fails before any lookup and the
                    // failure is sent as an error reply.
                    instanceManager.ensureOpen()
                    val instance = instanceManager.getInstance(identifier)
                    // Platform web views are torn down before their entry is dropped.
                    if (instance is WebViewHostApi.PlatformWebView) {
                        instance.destroy()
                    }
                    // The id is removed whatever type the instance had; only platform web views
                    // get destroy called first.
                    instanceManager.instancesById.remove(identifier)
                    listOf(null)
                } catch (exception: Throwable) {
                    ErrorMapper.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            16 -> {
                // Here target is unused: the cookie manager comes from the message, and the
                // callback sends the reply once removal completes, so this branch never replies
                // directly.
                val args = message as List<Any?>
                val manager = args[0] as CookieManager
                val callback = CookieManagerHost.Companion.CookieCallback(reply)
                manager.removeAllCookies(CookieRemoveCallback(callback))
            }
            17 -> {
                val host = target as WebViewClientHost
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<Any?> = try {
                    // The cast to WebViewClientHostImpl sits inside the try, so a host of another
                    // type becomes an error reply rather than an uncaught exception.
                    val registrar = (host as WebViewClientHostImpl).registrar
                    // The registrar's defaultInstance is stored under the identifier the caller
                    // chose, so later messages with that id resolve to it.
                    registrar.instanceManager.addInstance(registrar.defaultInstance, identifier)
                    listOf(null)
                } catch (exception: Throwable) {
                    ErrorMapper.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            18 -> {
                val args = message as List<Any?>
                val callback = args[0] as GeolocationPermissions.Callback
                val origin = args[1] as String
                val allow = args[2] as Boolean
                val retain = args[3] as Boolean
                val wrapped: List<Any?> = try {
                    // origin, allow and retain come from positions 1 to 3 and are passed to the
                    // geolocation callback in the same order.
                    callback.invoke(origin, allow, retain)
                    listOf(null)
                } catch (exception: Throwable) {
                    ErrorMapper.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            19 -> {
                val args = message as List<Any?>
                val handler = args[0] as HttpAuthHandler
                val user = args[1] as String
                val pass = args[2] as String
                val wrapped: List<Any?> = try {
                    // Supplies the user name and password to the pending HTTP authentication
                    // request.
                    handler.proceed(user, pass)
                    listOf(null)
                } catch (exception: Throwable) {
                    ErrorMapper.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            20 -> {
                val args = message as List<Any?>
                val permRequest = args[0] as PermissionRequest
                val resources = args[1] as List<String>
                val wrapped: List<Any?> = try {
                    // grant takes an array, so the list of resource names is copied into one
                    // first.
                    permRequest.grant(resources.toTypedArray())
                    listOf(null)
                } catch (exception: Throwable) {
                    ErrorMapper.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            21 -> {
                val args = message as List<Any?>
                val view = args[0] as View
                val x = args[1] as Long
                val y = args[2] as Long
                val wrapped: List<Any?> = try {
                    // toInt keeps only the low 32 bits, so a Long of 4294967297 scrolls by 1
                    // pixel.
                    view.scrollBy(x.toInt(), y.toInt())
                    listOf(null)
                } catch (exception: Throwable) {
                    ErrorMapper.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            22 -> {
                val args = message as List<Any?>
                val client = args[0] as WebChromeClientProxyApi.WebChromeClientImpl
                val enable = args[1] as Boolean
                val wrapped: List<Any?> = try {
                    // Only the flag changes; nothing on the client is invoked here.
                    client.enabledFlag = enable
                    listOf(null)
                } catch (exception: Throwable) {
                    ErrorMapper.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            else -> {
                // Any kind not listed above ends up here, so a new kind needs its own branch or it
                // will be treated as a web view proxy call.
                val proxy = target as WebViewProxy
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<Any?> = try {
                    val instanceManager = (proxy as WebViewProxyImpl).registrar.instanceManager
                    // API level 24 and above get the regular holder, older levels the compat one.
                    instanceManager.addInstance(
                        if (proxy.registrar.sdkIsAtLeast(Build.VERSION_CODES.N))
                            WebViewProxyImpl.WebViewHolder(proxy)
                        else
                            WebViewProxyImpl.CompatWebViewHolder(proxy),
                        identifier
                    )
                    listOf(null)
                } catch (exception: Throwable) {
                    ErrorMapper.wrapError(exception)
                }
                reply.reply(wrapped)
            }
        }
    }

    /**
     * Kind 3 passes the player's last reported value, kind 4 passes the captured details, and
     * every other kind signals the first rendered frame; o must be the listener type its branch
     * casts to.
     */
    override fun invoke(o: Any?) {
        when (kind) {
            3 -> {
                val componentListener = target as PlayerImpl.ComponentListener
                (o as PlayerApi.Listener).onValueChanged(componentListener.player.lastReportedValue)
            }
            4 -> {
                val details = target as PlayerDetails
                (o as PlayerApi.Listener).onDetailsChanged(details)
            }
            else -> {
                (o as PlaybackListener).onRenderedFirstFrame()
            }
        }
    }

    /**
     * This override ignores kind and always treats target as the dynamic links plugin, sending the
     * error details to Dart under the onLinkError method name.
     */
    override fun onFailure(e: Exception) {
        val plugin = target as DynamicLinksPlugin
        val details = ErrorMapper.toErrorDetails(e)
        val channel = plugin.channel
        if (channel != null) {
            channel.invokeMethod("FirebaseDynamicLink#onLinkError", details, null)
        } else {
            // Kept until a channel is available.
            plugin.cachedError = details as HashMap<String, Any>
        }
    }

    /**
     * Every cue group is encoded into a sample keyed by its start time and kept in samples; only
     * some are also written at once.
     */
    override fun accept(o: Any?) {
        val extractor = target as CueSampleExtractor
        val timedCues = o as TimedCues
        val sample = CueSampleExtractor.Sample(
            timedCues.startTimeUs,
            extractor.encoder.encode(timedCues.cues, timedCues.durationUs)
        )
        extractor.samples.add(sample)
        val seekTimeUs = extractor.seekTimeUs
        // -9223372036854775807 marks an unset seek time.
        if (seekTimeUs == -9223372036854775807L || timedCues.startTimeUs + timedCues.durationUs >= seekTimeUs) {
            extractor.writeSample(sample)
        }
    }

    /**
     * The event flags are ignored; every listener just gets onIterationFinished.
     */
    override fun invoke(o: Any?, flags: EventFlags) {
        val listener = o as PlayerApi.Listener
        listener.onIterationFinished()
    }

    // Collects one candidate per track of the group into a growable array.
    override fun create(rendererIndex: Int, trackGroup: MediaTrackGroup, formatSupports: IntArray): List<Any?> {
        // formatSupports is indexed by track, so it needs at least trackGroup.length entries or
        // the loop throws ArrayIndexOutOfBoundsException.
        val parameters = target as TrackSelector.Parameters
        Preconditions.checkNonNegative(4, "initialCapacity")
        // Starts with four slots; with six tracks the fifth append finds the array too small and
        // copies it into the larger capacity from expandedCapacity.
        var elements = arrayOfNulls<Any>(4)
        var trackIndex = 0
        var size = 0
        while (trackIndex < trackGroup.length) {
            val track = TrackSelector.CandidateTrack(
                rendererIndex, trackGroup, trackIndex, parameters, formatSupports[trackIndex]
            )
            val newSize = size + 1
            if (elements.size < newSize) {
                elements = Arrays.copyOf(elements, ImmutableItems.Builder.expandedCapacity(elements.size, newSize))
            }
            elements[size] = track
            trackIndex++
            size = newSize
        }
        // size tells fromArray how many leading slots hold tracks, since the array may have spare
        // null slots; an empty group yields size 0.
        return ImmutableItemList.fromArray(elements, size)
    }
}
