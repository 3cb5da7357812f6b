/*
 * Static helpers shared across the app: they map Volley errors to messages, check e-mail, network
 * and app variant, pass word-test records through to DbProcessAdapter, show simple alert dialogs,
 * play bundled sound effects and schedule a notification alarm. Sound and speaker on/off settings
 * are kept as strings in one SharedPreferences file. The three speech checks treat a missing value
 * as on and store it. The toggle methods flip a setting and show the matching icon, and the Play
 * methods check the sound setting before handing an asset to PlayFile. The class has no fields, so
 * its state lives only in preferences and the database.
 */
package net.garrerex.almancak.extras;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import net.garrerex.almancak.R;
import net.garrerex.almancak.core.MyApplication;
import net.garrerex.almancak.db.DbProcessAdapter;
import net.garrerex.almancak.pojo.FreeUsage;
import net.garrerex.almancak.pojo.TestInTime;
import net.garrerex.almancak.pojo.UnlockFirm;

public class HelperMethods {

    /*
    |--------------------------------------------------------------------------
    | Volley Methods
    |--------------------------------------------------------------------------
    */
    // Shows the message matching the Volley error
    public static void handleVolleyError(final TextView textError, final VolleyError error) {
        handleVolleyErrors( textError, error );
    }

    /**
     * Makes the view visible first, so an error type that matches no branch shows the view with
     * whatever text it held before. NoConnectionError is checked before NetworkError because
     * Volley derives it from NetworkError; reordering the checks would show the server message for
     * a lost connection.
     */
    private static void handleVolleyErrors (TextView textError, VolleyError error) {
        textError.setVisibility( View.VISIBLE );
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            textError.setText( R.string.error_timeout );
        } else if (error instanceof AuthFailureError) {
            textError.setText( R.string.error_auth );
        } else if (error instanceof ServerError) {
            textError.setText( R.string.error_server );
        } else if (error instanceof NetworkError) {
            textError.setText( R.string.error_server );
        } else if (error instanceof ParseError) {
            textError.setText( R.string.error_parser );
        }
    }

    /*
    |--------------------------------------------------------------------------
    | Helper Methods
    |--------------------------------------------------------------------------
    */
    // Check e-mail address
    public static final boolean isValidEmail (CharSequence target) {
        // TextUtils.isEmpty is also true for null, so null and an empty sequence give false
        // without reaching the pattern; matches() requires the whole sequence to fit the address
        // pattern, not just part of it.
        return !TextUtils.isEmpty( target ) && Patterns.EMAIL_ADDRESS.matcher( target ).matches();
    }

    // Check if the device connect to the Internet
    public static final boolean isNetworkAvailable (Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        // getActiveNetworkInfo returns null when no network is active, for example in airplane
        // mode, which gives false here; a network that exists but is still connecting also gives
        // false.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    // Get application software version
    public static final String getSoftwareVersion (Context context) {
        // Returned unchanged when the package manager cannot find this app's own package.
        String softwareVersion = "na";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            softwareVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {}
        return softwareVersion;
    }

    // If app is paid version
    public static final boolean isAppPaid (){
        // A package name ending in Keys.VariantSuffix.RELEASE_KEY counts as paid, and every other
        // name, including one ending in DEMO_KEY, counts as free.
        if (MyApplication.getAppContext().getPackageName().endsWith(Keys.VariantSuffix.RELEASE_KEY)) {
            return true;
        }
        return false;
    }

    /**
     * Takes the word id, test id, integer order key, literal and answer from the current question
     * and stores them with the given level and district ids as a wrong answer; nothing is checked
     * here, and the call goes straight to insertWrongiesData.
     */
    public static final void ControlAndAddWrongies (DbProcessAdapter dbProcessAdapter, String mIdLevel, String mIdDistrict, TestInTime current){
        dbProcessAdapter.insertWrongiesData(current.getIdWordy(), current.getIdWordTest(), mIdLevel, mIdDistrict , current.getInOrderKeyWithIntegerType(), current.getWordLiteral(), current.getWordAnswer());
    }

    public static final void ControlAndAddCompleted (DbProcessAdapter dbProcessAdapter, String mIdTest){
        dbProcessAdapter.insertCompletedData(mIdTest);
    }

    public static final boolean isAnyDataExistInSpecificTestId (DbProcessAdapter dbProcessAdapter, String mIdTest){
        return dbProcessAdapter.isAnyDataInCompleted(mIdTest);
    }

    public static final FreeUsage getFreeUsageData (DbProcessAdapter dbProcessAdapter, String freeUsage){
        return dbProcessAdapter.GetFreeUsage(freeUsage);
    }

    /**
     * Queries the Wrongies table on its IdWordDistrict column through the adapter's generic table
     * lookup and returns that lookup's int result unchanged.
     */
    public static final int GetDistrictWrongiesCount(DbProcessAdapter dbProcessAdapter, String value){
        return dbProcessAdapter.isAnyDataExistInSpecificTable("Wrongies", "IdWordDistrict", value);
    }

    public static final void RemoveWrongyFromTable(DbProcessAdapter dbProcessAdapter, int idWrongy) {
        dbProcessAdapter.RemoveWrongyFromTable(idWrongy);
    }

    public static final void InsertOrUpdateFreeLicence(DbProcessAdapter dbProcessAdapter, UnlockFirm firmInfo){
        dbProcessAdapter.insertOrUpdateFreeLicence(firmInfo);
    }

    /**
     * Shuffles the list returned by ExternalAnswers.getExternalAnswers and takes its first count
     * items, so each call gives a fresh random pick with no repeats unless the source list holds
     * duplicates. A count of zero gives an empty list, and a count larger than the source list
     * throws IndexOutOfBoundsException.
     */
    public static final ArrayList<String> getRandomedExternalAnswer(int count){
        ArrayList<String> wholeExternalAnswer = ExternalAnswers.getExternalAnswers();
        Collections.shuffle(wholeExternalAnswer);
        ArrayList<String> returnee = new ArrayList<>();
        for (int i=0; i<count; i++){
            returnee.add(wholeExternalAnswer.get(i));
        }
        return returnee;
    }

    /**
     * Builds and shows a modal dialog whose single button has an empty listener; clicking it still
     * closes the dialog, because AlertDialog dismisses itself on any of its buttons. It needs a
     * running activity and the UI thread.
     */
    public static final void PrepareError(Activity acti, String subject, String message){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(acti);
        builder.setTitle(subject);
        builder.setMessage(message);
        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.show();
    }


    /******************************************************************
     * @Description Show Alert Popup Message
     * @Param title
     * @Param message
     ******************************************************************/
    public static final void ShowPopupMessage(String title, String message, FragmentActivity app) {
        // Shows the same one-button dialog as PrepareError, but takes a FragmentActivity and puts
        // title and message first.
        AlertDialog.Builder builder = new AlertDialog.Builder(app);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.show();
    }

    /**
     * Plays one file from the app's assets on the caller's player, replacing whatever that player
     * had loaded before.
     */
    public static void PlayFile (String fileName, MediaPlayer m){
        Context ctx = MyApplication.getAppContext();
        AssetFileDescriptor descriptor;
        try
        {
            descriptor = ctx.getAssets().openFd(fileName);
            // stop halts any sound still playing, and reset then returns the player to its idle
            // state, the only state in which setDataSource is accepted.
            m.stop();
            m.reset();
            // The offset and length are needed because openFd gives a descriptor into the packed
            // asset data, not a standalone file.
            m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The player holds its own reference once setDataSource returns, so the descriptor can
            // be closed before prepare.
            descriptor.close();
            // prepare runs synchronously, which keeps short local effects simple; start has to
            // come after it.
            m.prepare();
            m.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one string into the app-wide preferences file named by Keys.SharedKey.SHARED_KEY, the
     * same file readFromPreferences reads.
     */
    public static void saveToPreferences (String preferenceName, String preferenceValue){
        SharedPreferences sharedPreferences = MyApplication.getAppContext()
                .getSharedPreferences(Keys.SharedKey.SHARED_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        // apply changes the in-memory copy at once and writes to disk in the background, so a
        // readFromPreferences call right after this already sees the new value.
        editor.apply();
    }

    public static String readFromPreferences (String preferenceName, String defaultValue){
        SharedPreferences sharedPreferences = MyApplication.getAppContext()
                .getSharedPreferences(Keys.SharedKey.SHARED_KEY, Context.MODE_PRIVATE);
        // Returns defaultValue when the key was never written.
        return sharedPreferences.getString(preferenceName, defaultValue);
    }

    /**
     * A missing or empty value counts as on: OPENED is stored and true is returned. A stored
     * OPENED gives true, and any other value, such as CLOSED, gives false.
     */
    public static boolean isFreeToSpeech (){
        boolean isSpeechAllowed = true;
        String speechStatus =  readFromPreferences("SPEECH_STATUS", "");
        if (TextUtils.isEmpty(speechStatus)){
            saveToPreferences("SPEECH_STATUS", "OPENED");
        }else{
            if (speechStatus.equals("OPENED")){
                isSpeechAllowed =  true;
            }else{
                isSpeechAllowed =  false;
            }
        }
        return isSpeechAllowed;
    }

    /**
     * Same rule as isFreeToSpeech, kept under its own key for the speaker setting.
     */
    public static boolean isSpeakerFreeToSpeech (){
        boolean isSpeechAllowed = true;
        String speechStatus =  readFromPreferences("SPEAKER_SPEECH_STATUS", "");
        if (TextUtils.isEmpty(speechStatus)){
            saveToPreferences("SPEAKER_SPEECH_STATUS", "OPENED");
        }else{
            if (speechStatus.equals("OPENED")){
                isSpeechAllowed =  true;
            }else{
                isSpeechAllowed =  false;
            }
        }
        return isSpeechAllowed;
    }

    /**
     * Same rule again, under a separate key so the flash card screen keeps its own speaker
     * setting.
     */
    public static boolean isSpeakerFreeToSpeechFlashCard (){
        boolean isSpeechAllowed = true;
        String speechStatus =  readFromPreferences("SPEAKER_SPEECH_STATUS_FLASHCARD", "");
        if (TextUtils.isEmpty(speechStatus)){
            saveToPreferences("SPEAKER_SPEECH_STATUS_FLASHCARD", "OPENED");
        }else{
            if (speechStatus.equals("OPENED")){
                isSpeechAllowed =  true;
            }else{
                isSpeechAllowed =  false;
            }
        }
        return isSpeechAllowed;
    }
    /**
     * True once any non-empty value is stored under SPEAKER_SHOWED, which DisableSpeakerBox
     * writes; this class never writes an empty value back, so it stays true after that.
     */
    public static boolean isSpeakerBoxShowed (){
        String speechStatus =  readFromPreferences("SPEAKER_SHOWED", "");
        if (!TextUtils.isEmpty(speechStatus)){
            return true;
        }else{
            return false;
        }
    }
    public static boolean isSpeakerBoxShowedFlashCard (){
        String speechStatus =  readFromPreferences("SPEAKER_SHOWED_FLASHCARD", "");
        if (!TextUtils.isEmpty(speechStatus)){
            return true;
        }else{
            return false;
        }
    }
    public static void DisableSpeakerBox (){
        saveToPreferences("SPEAKER_SHOWED", "OK");
    }
    public static void DisableSpeakerBoxFlashCard (){
        saveToPreferences("SPEAKER_SHOWED_FLASHCARD", "OK");
    }

    /**
     * Flips the sound setting and shows the icon of the new state: if sound was on, the muted icon
     * appears and CLOSED is stored. On a first run isFreeToSpeech stores OPENED, and this call
     * then overwrites it with CLOSED.
     */
    public static void ImageToggle(View layout){
        ImageView img=(ImageView) layout.findViewById(R.id.image_volume_on_off);
        if (isFreeToSpeech()) {
            img.setImageResource(R.drawable.ic_volume_off_white_24dp);
            saveToPreferences("SPEECH_STATUS", "CLOSED");
        }else{
            img.setImageResource(R.drawable.ic_volume_up_white_24dp);
            saveToPreferences("SPEECH_STATUS", "OPENED");
        }
    }

    /**
     * Same flip for the speaker setting, on the speaker icon view.
     */
    public static void SpeakerToggle(View layout){
        ImageView img=(ImageView) layout.findViewById(R.id.image_speaker_on_off);
        if (isSpeakerFreeToSpeech()) {
            img.setImageResource(R.drawable.ic_speaker_notes_off_white_24dp);
            saveToPreferences("SPEAKER_SPEECH_STATUS", "CLOSED");
        }else{
            img.setImageResource(R.drawable.ic_speaker_notes_white_24dp);
            saveToPreferences("SPEAKER_SPEECH_STATUS", "OPENED");
        }
    }
    /**
     * Uses the same image view id as SpeakerToggle but the flash card key, so the two screens keep
     * separate settings.
     */
    public static void SpeakerToggleFlashCard(View layout){
        ImageView img=(ImageView) layout.findViewById(R.id.image_speaker_on_off);
        if (isSpeakerFreeToSpeechFlashCard()) {
            img.setImageResource(R.drawable.ic_speaker_notes_off_white_24dp);
            saveToPreferences("SPEAKER_SPEECH_STATUS_FLASHCARD", "CLOSED");
        }else{
            img.setImageResource(R.drawable.ic_speaker_notes_white_24dp);
            saveToPreferences("SPEAKER_SPEECH_STATUS_FLASHCARD", "OPENED");
        }
    }

    /**
     * Shows the icon for the current sound state without changing the state: on shows the
     * volume-up icon, the reverse of what ImageToggle sets when it switches sound off.
     */
    public static void ManageVoices (View layout){
        ImageView img=(ImageView) layout.findViewById(R.id.image_volume_on_off);
        if (isFreeToSpeech()){
            img.setImageResource(R.drawable.ic_volume_up_white_24dp);
        }else{
            img.setImageResource(R.drawable.ic_volume_off_white_24dp);
        }
    }

    public static void ManageSpeaker (View layout){
        ImageView img=(ImageView) layout.findViewById(R.id.image_speaker_on_off);
        if (isSpeakerFreeToSpeech()){
            img.setImageResource(R.drawable.ic_speaker_notes_white_24dp);
        }else{
            img.setImageResource(R.drawable.ic_speaker_notes_off_white_24dp);
        }
    }

    /**
     * Each Play method sounds only while the sound setting is on; when no setting is stored yet,
     * the check stores OPENED and the effect plays.
     */
    public static void PlayClick (MediaPlayer m){
        if (HelperMethods.isFreeToSpeech()){
            HelperMethods.PlayFile("clickeff.wav", m);
        }
    }

    public static void PlayBack (MediaPlayer m){
        if (HelperMethods.isFreeToSpeech()){
            HelperMethods.PlayFile("backeff.wav", m);
        }
    }

    public static void PlayCorrect (MediaPlayer m){
        if (HelperMethods.isFreeToSpeech()){
            HelperMethods.PlayFile("correcteff.wav", m);
        }
    }

    public static void PlayWrong (MediaPlayer m){
        if (HelperMethods.isFreeToSpeech()){
            HelperMethods.PlayFile("wrongeff.wav", m);
        }
    }

    public static String getDeviceId (Context context) {
        // TelephonyManager.getDeviceId needs the phone-state permission and can return null, for
        // example on devices without telephony; Build.SERIAL is used in that case.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId == null) {
            deviceId = Build.SERIAL;
        }
        return deviceId;
    }

    /**
     * Finds the date to set alarm
     * @return The date of the alarm
     */
    private static Calendar GetAlarmDate() {
        // Example: called at 23:40 on the 30th of a 31-day month, the time becomes 10:00:00 on the
        // 30th, and adding two days rolls over to 10:00:00 on the 1st of the next month.
        // Milliseconds are not cleared, so they keep their value from the moment of the call.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 10);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, 2);
        return cal;
    }

    /**
     * Register new notification alarm
     * AlarmManager will call NotificationPublisher after two days
     * @param context The context requests notification
     */
    public static void SetAlarmNot(Context context) {
        // Cancelling first removes a pending alarm from an earlier call, so repeated calls move
        // the single alarm forward instead of adding more.
        CancelAlarmNot(context);
        // Regular Notification
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        // Request code 0 and an intent naming only NotificationPublisher make this PendingIntent
        // match the one CancelAlarmNot builds, which is what lets the cancel find it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = GetAlarmDate();
        long alarmTimeMillis = calendar.getTimeInMillis();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; the system may deliver alarms
        // registered with set inexactly, so the broadcast can arrive somewhat after 10:00.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeMillis, pendingIntent);
    }

    /**
     * Cancels alarm
     * @param context The context invoke this event
     */
    private static void CancelAlarmNot(Context context){
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
