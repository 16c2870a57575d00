/*
 * Routes many unrelated callback interfaces through one object: an integer kind picks which body
 * runs, and target holds the object that body casts and acts on. Player listener events, counter
 * updates, database helper creation and JSON results are handled by forwarding to target or
 * changing objects reached through it. onMessage runs a task against an instance manager and
 * replies on a Flutter channel, while reply turns a channel answer into a logged failure or a
 * Result for a stored callback. Nothing on this object changes after construction; a wrong pairing
 * of kind and target shows up only as a ClassCastException when the callback fires.
 */
package app.dispatch

import G4.B0_2
import G4.F0_2
import G4.K0_2

import L1.A0_2
import L1.m0
import L1.o0_2
import L1.q0_2
import L1.u0_2

import android.content.Context
import android.os.RemoteException
import android.util.Log

import com.google.common.util.concurrent.S_2

import io.flutter.plugin.common.BasicMessageChannel

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import u0.O_2
import u0.Q_2
import u0.h0_2

/** Shared callback implementation; [kind] selects which body a callback runs. */
class PigeonCallbackHandler : e2.a_2, x0.m_2, F0_2, y0.r_2, L1.D_2, x0.i_2, o0_2, m0, a7.f_2,
    BasicMessageChannel.Reply<Any?>, BasicMessageChannel.MessageHandler<Any?> {
    /**
     * Set by the creator and fixed for the object's life; invoke, c, onMessage and reply branch on
     * it. Any value without its own branch falls to the last else, so kind 6 in invoke runs the
     * same body as kind 9.
     */
    val kind: Int
    /**
     * Untyped so one class can serve every kind; each branch casts it to the type that branch
     * needs, so it must match kind.
     */
    val target: Any?

    constructor(listener: Any?, eventKind: Int) {
        // The listener becomes target as given; nothing here checks that eventKind fits the
        // listener's type.
        this.kind = eventKind
        this.target = listener
    }

    constructor(eventTime: E0.a_2, listener: Any?, eventKind: Int) {
        this.kind = eventKind
        this.target = listener
    }

    /**
     * Fixes kind at 9 and keeps loadData as target, which invoke's last branch reads as a Q0.g_2
     * to copy its a field into the metrics object.
     */
    constructor(
        eventTime: E0.a_2,
        loadInfo: T0.B_2,
        loadData: Q0.g_2,
        error: IOException,
        canceled: Boolean
    ) {
        this.kind = 9
        this.target = loadData
    }

    /**
     * Answers a pending result held in listener.m with either a converted map or an error; when
     * nothing is pending, the map stays in listener.n or the exception in listener.o.
     */
    override fun a(data: JSONObject?, audioException: a7.l?) {
        val listener = target as N2.l

        if (audioException == null) {
            data!!.toString()
            // The converted map is stored in listener.n before delivery; if conversion throws
            // JSONException the method returns without touching listener.m, and listener.n keeps
            // its old value because also never ran.
            val dataAsMap = try {
                z3.k_2.n(data).also {
                    listener.n = it
                }
            } catch (jsonException: JSONException) {
                jsonException.localizedMessage
                return
            }
            val pendingLoadResult = listener.m
            // Once delivered, the stored map is cleared, so listener.n only holds a result that no
            // caller has received yet.
            if (pendingLoadResult != null) {
                pendingLoadResult.success(dataAsMap)
                listener.n = null
            }
        } else {
            val exType = audioException.c
            // Only this exact code takes the success path; any other code, for example 5, reaches
            // the else below and is reported with error code "5".
            if (exType == -118) {
                // This code reports the parameters held by a7.i_2 instead of an error.
                val elapsedTimeResult = try {
                    // Same conversion and store as the success path, but the JSON comes from
                    // a7.i_2.m().n() rather than from data.
                    z3.k_2.n(a7.i_2.m().n()).also {
                        listener.n = it
                    }
                } catch (exception: JSONException) {
                    exception.localizedMessage
                    return
                }

                val pendingLoadResult = listener.m

                if (pendingLoadResult != null) {
                    pendingLoadResult.success(elapsedTimeResult)
                    listener.n = null
                }
            } else {
                // With a pending result the error goes out at once, with the numeric code as a
                // string and the b field as message, and any stored exception is dropped; without
                // one, this exception replaces whatever listener.o held.
                val pendingLoadResult = listener.m
                if (pendingLoadResult != null) {
                    pendingLoadResult.error(exType.toString(), audioException.b, null)
                    listener.o = null
                } else {
                    listener.o = audioException
                }
            }
        }
    }

    /**
     * Calls the value's d method with target as the argument, so value supplies the behavior.
     */
    override fun accept(value: Any?) {
        (value as u0_2).d(target as u0.M_2)
    }

    /**
     * Returns S_2.b either way; the call on target and then the static q0_2.n0 call run only when
     * timeline.j() is false, in that order.
     */
    override fun b(timeline: L1.E_2, trackGroups: L1.v_2, windowIndex: Int): Any {
        if (!timeline.j()) {
            (target as m0).e(timeline.t, trackGroups)
            q0_2.n0(timeline, trackGroups, windowIndex, A0_2(0))
        }
        return S_2.b
    }

    /**
     * Kind 12 passes time, data and target's c field to b1.b_2.f; every other kind passes the same
     * arguments to b1.b_2.g.
     */
    override fun c(time: Long, data: x0.t_2) {
        when (kind) {
            12 -> {
                b1.b_2.f(time, data, (target as I1.E_2).c)
            }

            else -> {
                b1.b_2.g(time, data, (target as I1.E_2).c)
            }
        }
    }

    /**
     * items must be a List at runtime, since the Collection cast is followed by a cast to List;
     * the result is G4.u_2.x over that list and a B0_2 built from target's f field and value.
     */
    override fun d(value: Any?, items: Any?): Any? {
        val collection = items as Collection<*>
        val traceContext = target as K0_2
        val list = collection as List<*>
        val source = traceContext.f
        return G4.u_2.x(list, B0_2(source, value))
    }

    /**
     * Passes value on to target's accept, bridging the e callback to an x0.i_2 consumer.
     */
    override fun e(value: u0_2, trackGroups: L1.v_2) {
        (target as x0.i_2).accept(value)
    }

    /**
     * A RemoteException from source.f propagates to the caller unchanged.
     */
    @Throws(RemoteException::class)
    override fun f(source: L1.u_2, index: Int) {
        source.f(index, target as O_2)
    }

    /**
     * Builds an f2.g_2 from target as the Android Context, the configuration's f field as callback
     * and its b field as the name.
     */
    override fun i(configuration: a8.d_2): e2.b_2 {
        val context = target as Context
        val callback = configuration.f as E0.l
        val str = configuration.b as String?
        val errorMessage = "Must set a non-null database name to a configuration that uses the no backup directory."

        // Null and empty names throw the same IllegalArgumentException, so only a name of at least
        // one character reaches the constructor; "" fails on length 0.
        if (str != null) {
            if (str.length == 0)
                throw IllegalArgumentException(errorMessage)
        } else
            throw IllegalArgumentException(errorMessage)
        return f2.g_2(context, str, callback, true, true)
    }

    /**
     * Kinds 1 to 5 pass target to a Q_2 listener method; kinds 7, 8 and the else branch treat the
     * argument as an E0.m_2 and write data from target into its fields.
     */
    override fun invoke(it: Any?) {
        when (kind) {
            1 -> {
                (it as Q_2).onAudioAttributesChanged(target as u0.d_2)
            }

            2 -> {
                (it as Q_2).onTrackSelectionParametersChanged(target as h0_2)
            }

            3 -> {
                (it as Q_2).onCues(target as w0.c_2)
            }

            // Passes the g0 value reached through target's a field, not target itself.
            4 -> {
                (it as Q_2).onMediaMetadataChanged((target as D0.I).a.g0)
            }

            5 -> {
                (it as Q_2).onMetadata(target as u0.H_2)
            }

            // Assigns rather than accumulates, so each call replaces o and the latest value wins.
            7 -> {
                (it as E0.b_2 as E0.m_2).o = target as u0.L
            }

            8 -> {
                val metrics = it as E0.b_2 as E0.m_2
                val counters = target as D0.e_2
                // Adds rather than assigns, so counts build up across calls: with y at 3 and
                // counters.g at 2, y becomes 5; z grows by e the same way.
                metrics.y += counters.g
                metrics.z += counters.e
            }

            else -> {
                (it as E0.b_2 as E0.m_2).w = (target as Q0.g_2).a
            }
        }
    }

    // Messages carry the instance identifier as their first element.
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        // Kind 24 runs an O6.b_2 task for an O6.c_2 api, and every other kind runs an O6.e_2 task
        // for an O6.f_2 api; the two bodies are otherwise alike.
        when (kind) {
            24 -> {
                val api = target as O6.c_2
                val messageList = message as List<*>
                val identifier = messageList[0] as Long

                // Success replies with Z3.a_2.q(null), and every Throwable is caught, so the reply
                // call below always runs once the identifier has been read.
                val jsonList = try {
                    val manager = api.a.c as O6.H_2
                    val task = O6.b_2(api)
                    manager.b(task, identifier)
                    Z3.a_2.q(null)
                } catch (th: Throwable) {
                    // An O6.z_2 supplies its own a, b and c fields; any other throwable is
                    // described by its simple class name, its toString and a string joining its
                    // cause with its stack trace.
                    if (th is O6.z_2) {
                        n7.j_2.E(th.a, th.b, th.c)
                    } else {
                        n7.j_2.E(
                            th.javaClass.simpleName,
                            th.toString(),
                            ResultHelpers.concat("Cause: ", th.cause, ", Stacktrace: ", Log.getStackTraceString(th))
                        )
                    }
                }

                // Exactly one reply is sent per message, whichever path built jsonList.
                reply.reply(jsonList)
            }

            else -> {
                val api = target as O6.f_2
                val messageList = message as List<*>
                val identifier = messageList[0] as Long

                // Same flow as kind 24, with the task built from the O6.f_2 api.
                val jsonList = try {
                    val manager = api.a.c as O6.H_2
                    val task = O6.e_2(api)
                    manager.b(task, identifier)
                    Z3.a_2.q(null)
                } catch (th: Throwable) {
                    if (th is O6.z_2) {
                        n7.j_2.E(th.a, th.b, th.c)
                    } else {
                        n7.j_2.E(
                            th.javaClass.simpleName,
                            th.toString(),
                            ResultHelpers.concat("Cause: ", th.cause, ", Stacktrace: ", Log.getStackTraceString(th))
                        )
                    }
                }

                reply.reply(jsonList)
            }
        }
    }

    // A reply list with more than one element carries code, message and details of an error.
    override fun reply(v: Any?) {
        // Kind 19 only reports through K3.a_2.i and logs. Kinds 20 to 27, except 24 and 26, each
        // hand a Result to target's stored callback and differ only in the channel named in the
        // connection error.
        when (kind) {
            19 -> {
                val identifier = (target as F5.l).b

                if (v is List<*>) {
                    // A list of size 0 or 1 counts as success and does nothing in this branch;
                    // ["x", "y", null] gives code x, message y and null details.
                    if (v.size > 1) {
                        val code = v[0] as String
                        val errorMessage = v[1] as String
                        val details = v[2] as String?
                        K3.a_2.i(O6.z_2(code, errorMessage, details))
                        Log.e(
                            "PigeonProxyApiRegistrar",
                            "Failed to remove Dart strong reference with identifier: " + identifier
                        )
                    }
                } else {
                    // A reply that is not a list is reported as a channel-error with empty
                    // details, then logged with the same message as a failed list.
                    K3.a_2.i(
                        O6.z_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.interactive_media_ads.PigeonInternalInstanceManager.removeStrongReference'.",
                            ""
                        )
                    )
                    Log.e(
                        "PigeonProxyApiRegistrar",
                        "Failed to remove Dart strong reference with identifier: " + identifier
                    )
                }
            }

            20 -> {
                // target's b field is the callback, and each reply hands it exactly one outcome.
                val callback = (target as O6.L).b

                if (v is List<*>) {
                    // As in the kind 19 branch, a short list counts as success; the callback is
                    // told so.
                    if (v.size > 1) {
                        val code = v[0] as String
                        val errorMessage = v[1] as String
                        val details = v[2] as String?
                        ResultHelpers.deliverFailure(O6.z_2(code, errorMessage, details), callback)
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    // Passes the channel-error code, message and empty details to
                    // ResultHelpers.deliverError rather than building an O6.z_2 here.
                    ResultHelpers.deliverError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.interactive_media_ads.Ad.pigeon_newInstance'.",
                        callback,
                        ""
                    )
                }
            }

            // Same shape as kind 20; only the channel named in the connection error differs.
            21 -> {
                val callback = (target as O6.L).b

                if (v is List<*>) {
                    if (v.size > 1) {
                        val code = v[0] as String
                        val errorMessage = v[1] as String
                        val details = v[2] as String?
                        ResultHelpers.deliverFailure(O6.z_2(code, errorMessage, details), callback)
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    ResultHelpers.deliverError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.interactive_media_ads.AdDisplayContainer.pigeon_newInstance'.",
                        callback,
                        ""
                    )
                }
            }

            22 -> {
                val callback = (target as O6.L).b

                if (v is List<*>) {
                    if (v.size > 1) {
                        val code = v[0] as String
                        val errorMessage = v[1] as String
                        val details = v[2] as String?
                        ResultHelpers.deliverFailure(O6.z_2(code, errorMessage, details), callback)
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    ResultHelpers.deliverError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.interactive_media_ads.AdError.pigeon_newInstance'.",
                        callback,
                        ""
                    )
                }
            }

            23 -> {
                val callback = (target as O6.L).b

                if (v is List<*>) {
                    if (v.size > 1) {
                        val code = v[0] as String
                        val errorMessage = v[1] as String
                        val details = v[2] as String?
                        ResultHelpers.deliverFailure(O6.z_2(code, errorMessage, details), callback)
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    ResultHelpers.deliverError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.interactive_media_ads.AdErrorEvent.pigeon_newInstance'.",
                        callback,
                        ""
                    )
                }
            }

            25 -> {
                val callback = (target as O6.L).b

                if (v is List<*>) {
                    if (v.size > 1) {
                        val code = v[0] as String
                        val errorMessage = v[1] as String
                        val details = v[2] as String?
                        ResultHelpers.deliverFailure(O6.z_2(code, errorMessage, details), callback)
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    ResultHelpers.deliverError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.interactive_media_ads.AdEvent.pigeon_newInstance'.",
                        callback,
                        ""
                    )
                }
            }

            // Kind 26 has no branch of its own and falls through to the else below.
            27 -> {
                val callback = (target as O6.L).b

                if (v is List<*>) {
                    if (v.size > 1) {
                        val code = v[0] as String
                        val errorMessage = v[1] as String
                        val details = v[2] as String?
                        ResultHelpers.deliverFailure(O6.z_2(code, errorMessage, details), callback)
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    ResultHelpers.deliverError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.interactive_media_ads.AdMediaInfo.pigeon_newInstance'.",
                        callback,
                        ""
                    )
                }
            }

            else -> {
                // Reached by kind 26 and any kind without its own branch, so an unexpected kind
                // still answers the callback, using this branch's channel name.
                val callback = (target as O6.L).b

                if (v is List<*>) {
                    if (v.size > 1) {
                        val code = v[0] as String
                        val errorMessage = v[1] as String
                        val details = v[2] as String?
                        ResultHelpers.deliverFailure(O6.z_2(code, errorMessage, details), callback)
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    ResultHelpers.deliverError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.interactive_media_ads.AdPodInfo.pigeon_newInstance'.",
                        callback,
                        ""
                    )
                }
            }
        }
    }
}
