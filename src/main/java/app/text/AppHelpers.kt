// cancelConsumed is internal to kotlinx.coroutines but published for inlined callers
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("AppHelpers")

package app.text

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.renderscript.Allocation
import androidx.renderscript.Element

import com.amazonaws.logging.Log
import com.talnoria.esocialbike.mobileapp.bluetooth.BluetoothCommandLogManager
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.BLE_ESB_PCKT
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BaseLogic
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialPostDetailFragment
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.measurement.internal.zzfl
import com.google.android.play.core.internal.ag
import com.google.android.play.core.tasks.i
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.squareup.picasso.RequestCreator

import java.io.File
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import kotlin.ranges.IntRange

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed

import org.json.JSONException

fun appendClassNameWithSuffix(clazz: Class<*>, builder: StringBuilder, suffix: String?): String {
    // Class.name gives the binary name, so a nested class appears as Outer$Inner, and a null
    // suffix is appended as the text "null"; the builder is changed in place and its whole content
    // is returned, not just the new part.
    builder.append(clazz.name)
    builder.append(suffix)
    return builder.toString()
}

fun inflateView(parent: ViewGroup, layoutRes: Int, root: ViewGroup?, attachToRoot: Boolean): View {
    return LayoutInflater.from(parent.context).inflate(layoutRes, root, attachToRoot)
}

/**
 * A null exception message is appended as "null"; the returned string includes whatever the
 * builder already held.
 */
fun appendExceptionMessage(error: Exception, builder: StringBuilder): String {
    builder.append(error.message)
    return builder.toString()
}

fun appendClassNameWithSuffixTo(clazz: Class<*>, builder: StringBuilder, suffix: String?) {
    builder.append(clazz.name)
    builder.append(suffix)
}

fun appendObjectClassWithSuffix(target: Any, builder: StringBuilder, suffix: String?): String {
    // Appending javaClass uses Class.toString, which prefixes the kind, so a String target adds
    // "class java.lang.String", unlike appendObjectClassNameWithSuffix below, which adds only
    // "java.lang.String".
    builder.append(target.javaClass)
    builder.append(suffix)
    return builder.toString()
}

fun concatFragment(mTag: String?, f: Fragment?) {
    val text = mTag + f
}

fun appendObjectClassNameWithSuffix(target: Any, builder: StringBuilder, suffix: String?): String {
    builder.append(target.javaClass.name)
    builder.append(suffix)
    return builder.toString()
}

/**
 * The cache key is the builder's existing text followed by the decimal position, so a builder
 * holding "k" with position 3 yields key "k3"; the builder keeps the appended position after the
 * call.
 */
fun invalidateVolleyCache(builder: StringBuilder, position: Int, volleyRestHelper: VolleyRestHelper, context: Context) {
    builder.append(position)
    volleyRestHelper.invalidateCache(context, builder.toString())
}

fun concatStringInt(prefix: String?, value: Int): String {
    return "$prefix$value"
}

/**
 * Like invalidateVolleyCache, this mutates the caller's builder before logging, so reusing the
 * builder afterwards carries the position and suffix along.
 */
fun logDebugMessage(builder: StringBuilder, position: Int, suffix: String?, logger: Log) {
    builder.append(position)
    builder.append(suffix)
    logger.debug(builder.toString())
}

fun concatStringIntString(prefix: String?, value: Int, messageCode: String?): String {
    return "$prefix$value$messageCode"
}

fun appendStringCharString(builder: StringBuilder, prefix: String?, char: Char, message: String?) {
    builder.append(prefix)
    builder.append(char)
    builder.append(message)
}

fun concatStringIntStringInt(prefix: String?, value: Int, messageCode: String?, pages: Int): String {
    return "$prefix$value$messageCode$pages"
}

fun appendServerPathAndStrings(builder: StringBuilder, first: String?, second: String?) {
    // The server path is read on every call rather than cached, so a change to it shows up in the
    // next built string.
    builder.append(BaseLogic.getServerPath())
    builder.append(first)
    builder.append(second)
}

fun concatStringLong(prefix: String?, value: Long): String {
    return "$prefix$value"
}

fun appendThreeStrings(builder: StringBuilder, first: String?, second: String?, third: String?) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
}

/**
 * Multiplication happens before the integer division, which truncates toward zero: value 7,
 * numerator 3, denominator 2, offset 1 gives 21 / 2 = 10, plus 1 = 11. A zero denominator throws
 * ArithmeticException, and a large value times numerator wraps around Int.
 */
fun scaleAndOffset(value: Int, numerator: Int, denominator: Int, offset: Int): Int {
    return value * numerator / denominator + offset
}

fun appendFourStrings(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
}

fun concatStringFragmentString(prefix: String?, fragment: Fragment?, mTag: String?): String {
    return "$prefix$fragment$mTag"
}

fun reportJsonError(error: JSONException, listener: VolleyResponseListener, payload: String?, version: Int) {
    // The exception is recorded with Crashlytics first, then the listener's error callback gets
    // the payload and version, so the report is made even if the callback throws.
    FirebaseCrashlytics.getInstance().recordException(error)
    listener.onResponseError(payload, version)
}

fun concatStringFile(prefix: String?, file: File?): String {
    return "$prefix$file"
}

fun isAntitheftEnabled(): Boolean {
    return UserSingleton.get().getCurrentBike().isAntitheftOn()
}

fun concatStringFileString(prefix: String?, file: File?, mTag: String?): String {
    return "$prefix$file$mTag"
}

fun logDebugAndGetCommandLogManager(prefix: String?, value: Float, tag: String?): BluetoothCommandLogManager {
    TalnoriaLogger.logDebug(tag, "$prefix$value")
    return BluetoothCommandLogManager.getInstance()
}

fun concatStringObject(prefix: String?, target: Any?): String {
    return "$prefix$target"
}

fun isMetricUnits(): Boolean {
    return UserSingleton.get().getUser().isMetric
}

fun concatTwoStrings(prefix: String?, suffix: String?): String {
    return "$prefix$suffix"
}

/**
 * Only the element of the allocation's type is checked against the given element; dimensions of
 * the type play no part.
 */
fun isAllocationCompatible(allocation: Allocation, element: Element): Boolean {
    return allocation.type.element.isCompatible(element)
}

fun concatThreeStrings(prefix: String?, mTag: String?, suffix: String?): String {
    return "$prefix$mTag$suffix"
}

fun hasGattService(serviceUuid: String?): Boolean {
    return BikeConnectionLogic.getInstance().bleService.checkGattService(serviceUuid)
}

fun appendStringAndReturn(value: String, builder: StringBuilder, suffix: String?): String {
    builder.append(value.toString())
    builder.append(suffix)
    return builder.toString()
}

fun concatStringType(prefix: String?, type: Type?): String {
    return "$prefix$type"
}

fun appendIntChar(builder: StringBuilder, position: Int, linkAuto: Char): String {
    builder.append(position)
    builder.append(linkAuto)
    return builder.toString()
}

fun appendIntString(builder: StringBuilder, position: Int, suffix: String?): String {
    builder.append(position)
    builder.append(suffix)
    return builder.toString()
}

// A null string counts as "null"
fun stringLengthPlus(value: String?, plus: Int): Int {
    // For example, "abc" with plus 2 gives 5, and a null value with plus 0 gives 4.
    return value.toString().length + plus
}

fun appendLongString(builder: StringBuilder, location: Long, suffix: String?): String {
    builder.append(location)
    builder.append(suffix)
    return builder.toString()
}

fun buildServerPath(builder: StringBuilder, suffix: String?): String {
    builder.append(BaseLogic.getServerPath())
    builder.append(suffix)
    return builder.toString()
}

fun buildAppPath(builder: StringBuilder, suffix: String?): StringBuilder {
    // The returned value is the caller's builder itself, not a string, so calls can keep
    // appending; the application singleton is fetched twice, once for each part.
    builder.append(ApplicationSingleton.getApplication().serverPath)
    builder.append(ApplicationSingleton.getApplication().getPath(suffix))
    return builder
}

fun appendTwoStrings(builder: StringBuilder, prefix: String?, suffix: String?): String {
    builder.append(prefix)
    builder.append(suffix)
    return builder.toString()
}

fun appendThreeStringsAndReturn(builder: StringBuilder, prefix: String?, mTag: String?, suffix: String?): String {
    builder.append(prefix)
    builder.append(mTag)
    builder.append(suffix)
    return builder.toString()
}

fun appendThrowableMessage(error: Throwable, builder: StringBuilder): String {
    builder.append(error.message)
    return builder.toString()
}

/**
 * Example: value 5, low 3, span 2, high 10 gives (5 - 3) * 2 + 10 = 14.
 */
fun interpolate(value: Float, low: Float, span: Float, high: Float): Float {
    return (value - low) * span + high
}

fun putAndGetResourceName(map: LinkedHashMap<String, String>, key: String, value: String, context: Context, resId: Int): String {
    // The map entry is written before the resource lookup, so it stays in the map even when
    // getResourceName throws Resources.NotFoundException for an unknown id.
    map[key] = value
    return context.resources.getResourceName(resId)
}

fun roundScaledSum(value: Float, offset: Float, scale: Float): Int {
    // Math.round on a Float rounds halves upward: value 1.0, offset 0.25, scale 2 gives 2.5, which
    // becomes 3, while -2.5 becomes -2.
    return Math.round((value + offset) * scale)
}

fun newStringBuffer(value: String?): StringBuffer {
    return StringBuffer().append(value)
}

fun createUint32WithValue(initialValue: Long, index: UINT32_T, value: Long): UINT32_T {
    // The entry is built from initialValue and then setValue is called with value before it is
    // returned.
    val entry = UINT32_T(initialValue)
    entry.setValue(value)
    return entry
}

fun newStringBuilderFromChar(value: Char): StringBuilder {
    return StringBuilder().append(value)
}

fun readUint32FromBuffer(startOffset: Long, buffer: ByteArray, target: BYTE_T): UINT32_T {
    // The returned object is the same UINT32_T that was handed to the read call, so the caller
    // sees any change that call made to it.
    val offset = UINT32_T(startOffset)
    BLE_ESB_PCKT.BLE_ESB_PCKT_ReadByteFromByteBuff(buffer, offset, target)
    return offset
}

fun newStringBuilderWithCapacity(pages: Int, currentStatus: String?): StringBuilder {
    // The Int only sets the builder's initial capacity and never appears in the text; a negative
    // capacity throws NegativeArraySizeException.
    return StringBuilder(pages).append(currentStatus)
}

fun readObjectWrapper(dest: Parcel): IObjectWrapper? {
    // The binder must be read before recycle, and the parcel must not be used again after this
    // call because it has been handed back to the pool.
    val fragmentCompat = IObjectWrapper.Stub.asInterface(dest.readStrongBinder())
    dest.recycle()
    return fragmentCompat
}

fun rangeEndPlus(parcel: IntRange, delta: Int): Int {
    // endInclusive is the last value of the range, so 0..9 with delta 1 gives 10.
    return parcel.endInclusive + delta
}

fun createPlayTask(listener: ag, version: String?, error: Array<out Any?>): i<Any> {
    // The array is spread into the call as separate arguments, and a new task object is returned
    // regardless of what that call does.
    listener.d(version, *error)
    return i<Any>()
}

fun concatFourStringsWithCapacity(pages: Int, prefix: String?, str: String?, mTag: String?, suffix: String?): StringBuilder {
    return StringBuilder(pages)
        .append(prefix)
        .append(str)
        .append(mTag)
        .append(suffix)
}

fun applyCircleTransform(creator: RequestCreator): RequestCreator {
    return creator.transform(CircleTransformation())
}

fun newStringBuilderFromString(value: String?): StringBuilder {
    return StringBuilder().append(value)
}

fun applyFunctionToChar(inpCharSeq: CharSequence, pos: Int, invoke: Function1<Char, Boolean>): Boolean {
    // pos must lie in 0 until inpCharSeq.length, otherwise the index lookup throws before the
    // function is invoked.
    return invoke.invoke(inpCharSeq[pos])
}

fun buildStringIntString(prefix: String?, status: Int, suffix: String?): StringBuilder {
    return StringBuilder()
        .append(prefix)
        .append(status)
        .append(suffix)
}

fun <T> fromJsonString(value: String?, json: Class<T>): T? {
    // A fresh Gson with default settings is used each time, so no custom type adapters apply; Gson
    // returns null for a null input and throws JsonSyntaxException on malformed JSON.
    return Gson().fromJson(value, json)
}

fun newStringBuilderTwo(prefix: String?, suffix: String?): StringBuilder {
    return StringBuilder()
        .append(prefix)
        .append(suffix)
}

fun <T> getFromEnd(roll_half_range: ArrayList<T>, offset: Int): T {
    // The index is counted back from the end: offset 1 gives the last element, offset 2 the one
    // before it, and offset 0 or anything above size throws IndexOutOfBoundsException.
    return roll_half_range[roll_half_range.size - offset]
}

fun newStringBuilderThree(prefix: String?, mTag: String?, suffix: String?): StringBuilder {
    return StringBuilder()
        .append(prefix)
        .append(mTag)
        .append(suffix)
}

// The offset is added to the size, so callers pass a negative offset
fun <T> getWithOffset(number: List<T>, offset: Int): T {
    // Example: a list of size 5 with offset -1 reads index 4, the last element.
    return number[number.size + offset]
}

fun putNewList(map: LinkedHashMap<File?, ArrayList<File?>>, key: File?): ArrayList<File?> {
    // Any list already stored under the key is replaced and dropped; LinkedHashMap accepts a null
    // key and keeps the key's original position when it is replaced.
    val value: ArrayList<File?> = arrayListOf()
    map.put(key, value)
    return value
}

fun newArrayOfSameType(array: Array<out File?>, size: Int): Array<File?> {
    // The new array takes the runtime component type of the given array rather than plain File,
    // and every slot starts as null.
    return java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<File?>
}

fun putNewListInMap(dict: MutableMap<File?, ArrayList<File?>>, user: File?): ArrayList<File?> {
    val value: ArrayList<File?> = arrayListOf()
    dict.put(user, value)
    return value
}

fun combineLinear(other: Int, `this`: Int, numerator: Int, rounding: Int): Int {
    // Example: 2 and 3 with numerator 4 and rounding 1 gives (2 + 3) * 4 + 1 = 21; the sum is
    // scaled before rounding is added.
    return (other + `this`) * numerator + rounding
}

fun mapOfTwoPairs(key1: String, value1: String, key2: String, value2: String): HashMap<String, String> {
    // If key1 equals key2, the second value overwrites the first and the map holds one entry.
    val map: HashMap<String, String> = hashMapOf()
    map.put(key1, value1)
    map.put(key2, value2)
    return map
}

fun getCurrentBikeSerial(): String? {
    return UserSingleton.get().getCurrentBike().getBikeSerial()
}

fun newIntRef(hex: Any?): Ref.IntRef {
    // The returned IntRef starts with element 0, which a lambda can then update in place.
    return Ref.IntRef()
}

fun getBikeBtName(): String? {
    return UserSingleton.get().getCurrentBike().getBtName()
}

fun newObjectRef(path: Any?): Ref.ObjectRef<String> {
    // The returned ObjectRef starts with a null element until the caller assigns one.
    return Ref.ObjectRef<String>()
}

fun getCurrentUserApiKey(): String? {
    return UserSingleton.get().getUser().getApiKey()
}

fun createBundle(key: String?, value: String?): Bundle {
    val bundle = Bundle()
    bundle.putString(key, value)
    return bundle
}

fun getCurrentUserId(): String? {
    return UserSingleton.get().getUser().getUserId()
}

/**
 * what becomes Message.what and the boxed value goes into Message.obj.
 */
fun sendFloatMessage(value: Float, handler: Handler, what: Int) {
    handler.obtainMessage(what, value).sendToTarget()
}

fun concatIntStringInt(p: Int, user: String?, username: Int): String {
    // p is the initial capacity of the builder, not text, so the result holds only user followed
    // by username, for example "ab" and 7 give "ab7".
    val url = StringBuilder(p)
    url.append(user)
    url.append(username)
    return url.toString()
}

fun showToast(messageRes: Int, duration: Int) {
    // The application context is used, so no Activity is needed, but Toast.makeText still requires
    // a thread with a Looper, normally the main thread.
    Toast.makeText(ApplicationSingleton.getApplication(), messageRes, duration).show()
}

fun concatMixedFive(currentStatus: Int, suffix: String?, id: Int, user: String?, version: Int): String {
    // currentStatus sets only the capacity; the output is suffix, id, user and version in that
    // order.
    val url = StringBuilder(currentStatus)
    url.append(suffix)
    url.append(id)
    url.append(user)
    url.append(version)
    return url.toString()
}

fun restoreCanvasCount(writer: Int, canvas: Canvas, path: Int, id: Int) {
    // The given count must come from an earlier save on this canvas and be at least 1; every later
    // save is popped.
    canvas.restoreToCount(path)
}

fun concatIntThreeStrings(p: Int, user: String?, password: String?, message: String?): String {
    // As in concatIntStringInt, p sets capacity and is left out of the result.
    val url = StringBuilder(p)
    url.append(user)
    url.append(password)
    url.append(message)
    return url.toString()
}

fun sendIntMessage(value: Int, handler: Handler, what: Int) {
    // The Int is boxed into Message.obj, not arg1, so the receiving handler must cast obj back.
    handler.obtainMessage(what, value).sendToTarget()
}

fun appendHex(hex: Int, builder: StringBuilder): String {
    // Integer.toHexString writes lowercase digits without a prefix and treats negatives as
    // unsigned: 255 gives "ff" and -1 gives "ffffffff".
    builder.append(Integer.toHexString(hex))
    return builder.toString()
}

fun cancelChannelConsumed(startIndex: Int, channel: ReceiveChannel<*>, cause: Throwable?, endIndex: Int) {
    // The cause is passed to cancelConsumed as given and may be null.
    channel.cancelConsumed(cause)
}

fun appendPacketValue(packetType: TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE, builder: StringBuilder): String {
    builder.append(packetType.value)
    return builder.toString()
}

fun sendMessageAndCloseConnection(handler: Handler, secondLastMessage: Int) {
    // sendToTarget only queues the message, so when both run on the handler's thread the message
    // is handled after closeConnection has returned.
    handler.obtainMessage(secondLastMessage).sendToTarget()
    BTConnectionManager.closeConnection()
}

fun appendPacketString(network: TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE, builder: StringBuilder, prefix: String?, messageId: String?): String {
    builder.append(network.toString())
    builder.append(prefix)
    builder.append(messageId)
    return builder.toString()
}

fun setImageDrawableFromFragment(fragment: SocialPostDetailFragment, drawableRes: Int, imageView: ImageView) {
    // The !! throws NullPointerException when the fragment is not attached to an activity, before
    // the image view is touched.
    imageView.setImageDrawable(ContextCompat.getDrawable(fragment.activity!!, drawableRes))
}

fun combineDifference(other: Int, `this`: Int, numerator: Int, rounding: Int): Int {
    return (other - `this`) * numerator + rounding
}

fun logInfo(logger: zzfl, message: String?) {
    // The message passes unchanged through the chain zzat, zzb, zza; logWarning and logNotice
    // differ only in the middle call.
    logger.zzat().zzb().zza(message)
}

fun appendAppPath(singleton: ApplicationSingleton, suffix: String?, builder: StringBuilder): String {
    // Only the path for the suffix is appended here, without the server path that buildAppPath
    // adds in front.
    builder.append(singleton.getPath(suffix))
    return builder.toString()
}

fun logWarning(logger: zzfl, message: String?) {
    logger.zzat().zze().zza(message)
}

fun appendClassNameOnly(clazz: Class<*>, builder: StringBuilder): String {
    builder.append(clazz.name)
    return builder.toString()
}

fun logNotice(logger: zzfl, message: String?) {
    logger.zzat().zzk().zza(message)
}

/**
 * Delegates to appendPacketValue, so the packet's value is appended, not its toString text as in
 * appendPacketString.
 */
fun appendAndBuild(packetType: TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE, builder: StringBuilder): String = appendPacketValue(packetType, builder)

fun newBuilder(value: String?): StringBuilder = newStringBuilderFromString(value)

fun newStringBuilder(value: String?): StringBuilder = newStringBuilderFromString(value)

fun stringBuilderOf(prefix: String?, suffix: String?): StringBuilder = newStringBuilderTwo(prefix, suffix)

fun append(prefix: CharSequence?, suffix: String?): StringBuilder = StringBuilder().append(prefix).append(suffix)

fun appendPart(prefix: CharSequence?, suffix: String?): StringBuilder = StringBuilder().append(prefix).append(suffix)

fun concatToBuilder(prefix: String?, suffix: String?): StringBuilder = newStringBuilderTwo(prefix, suffix)

fun appendString(prefix: CharSequence?, suffix: String?): StringBuilder = StringBuilder().append(prefix).append(suffix)

/**
 * Appends to the caller's builder and returns that same builder.
 */
fun appendText(builder: StringBuilder, suffix: String?): StringBuilder = builder.append(suffix)

/**
 * Because getWithOffset adds the offset to the size, offset -1 returns the last element and offset
 * 0 throws.
 */
fun <T> getLast(list: List<T>, offset: Int): T = getWithOffset(list, offset)

fun getUserId(): String? = getCurrentUserId()

fun getUserToken(): String? = getCurrentUserApiKey()
