/*
 * Static helpers shared by the remote screens. They build CGI URLs for the device that
 * CentralManager holds as current object 0, and they turn a string resource with a four-character
 * prefix into an HttpCom command. The same current device decides whether sends run in demo mode.
 * Other helpers register the accelerometer, count entries in saved data, and compare dates to the
 * minute.
 */
package com.zennolor.avc.diga.blurayremote2012.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;

import java.util.Date;
import java.util.List;

// リモートで共通で使用するメソッドなどの場所
public class Utility {

    public static String getCgiUrlForModel(String ipaddress)
    {
        return String.format("http://%s/WAN/getdevicemodel.cgi", ipaddress);
    }

    public static String getCgiUrlForFaculty(String ipaddress)
    {
        return String.format("http://%s/WAN/getallowedvalue_player.cgi", ipaddress);
    }

    /**
     * The first four characters select the URL template and whether a reply is expected, and the
     * rest stays in mCommand. For example, "CTR:abc" leaves mCommand as "abc" and sets mNoResponse
     * to true. Input shorter than four characters returns null, and an unknown prefix also returns
     * null after stripping the prefix.
     */
    public static String getCgiUrlForCommand(CommandParameter inoutparam) {

        CentralManager cm = CentralManager.getInstance();

        // 現在の接続先デバイス情報
        DeviceInfo device = (DeviceInfo)cm.getCurrentObject(0);
        // 変数宣言
        String url = null;

        // 引数チェック
        if(inoutparam == null ||
           inoutparam.mCommand == null ||
           inoutparam.mCommand.length() < 4){

           return url;
        }

        // コマンドの解析からURLの作成
        // コマンド文字列取得
        String command = inoutparam.mCommand.substring(0, 4);
        // This changes the caller's object, so each CommandParameter must go through here only
        // once.
        inoutparam.mCommand = inoutparam.mCommand.substring(4);

        if(command.equals("CTR:")){
            url = "http://%s/WAN/%s/%s_ctrl.cgi";
            inoutparam.mNoResponse = true;
        }
        else if(command.equals("CRE:")) {
            url = "http://%s/WAN/%s/%s_ctrl.cgi";
            inoutparam.mNoResponse = false;
        }
        else if(command.equals("STR:")) {
            url = "http://%s/WAN/%s/%s_string_send.cgi";
            inoutparam.mNoResponse = true;
        }
        else if(command.equals("PLY:")) {
            url = "http://%s/WAN/%s/%s_play_tmcode.cgi";
            inoutparam.mNoResponse = true;
        }

        // コマンドが存在していて
        // 接続先の設定もされているなら
        // URLを作成
        if(url != null &&
           device != null &&
           device.mIPAddress != null && device.mSimpleName != null){

            // The device's simple name fills both the path segment and the prefix of the CGI file
            // name.
            url = String.format(url, device.mIPAddress, device.mSimpleName, device.mSimpleName);
        }

        return url;
    }

    /*** コーディングの省略化、引数なしバージョン。 ***/
    public static ReturnValue sendCommand(RootActivity parent, int resId,IHttpCom notify)
    {
        // Passing (Object)null makes params an array holding one null, not a null array, so
        // String.format still runs: a command without format specifiers comes out unchanged.
        return sendCommandWithArgs(parent, resId, notify, (Object)null);
    }

    public static boolean isDummy()
    {
        CentralManager cm = CentralManager.getInstance();

        DeviceInfo device = (DeviceInfo)cm.getCurrentObject(0);

        // With no current device set, commands are treated as demo sends.
        if(device == null)
        {
            // nullの場合
            return true;
        }

        return device.mDemo;
    }

    /*
     * デバック用の強制終了メソッド
     */
    public static void forceExit(RootActivity activity)
    {
        if(activity != null)
        {
            // force exit
            ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);

            if(am != null)
            {
                // The package is named from the activity itself, so the whole app is targeted.
                am.restartPackage(activity.getPackageName());
            }
        }
    }

    public static boolean isOrientationSensor(Activity activity)
    {
        if(activity == null)
        {
            return false;
        }

        SensorManager sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);

        if(sensorManager != null)
        {
            // The check is for an accelerometer, the sensor that setOrientationSensor registers.
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

            if(sensors != null && sensors.size() > 0)
            {
                return true;
            }
        }

        return false;
    }

    public static boolean setOrientationSensor(Activity activity, SensorEventListener listener)
    {
        if(activity != null && listener != null)
        {
            SensorManager sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);

            if(sensorManager != null)
            {
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

                if(sensors != null && sensors.size() > 0)
                {
                    // The first accelerometer is registered at the UI rate, and the result of
                    // registerListener is returned as is.
                    return sensorManager.registerListener(listener, sensors.get(0), SensorManager.SENSOR_DELAY_UI);
                }
            }
        }

        return false;
    }

    public static void removeOrientationSensor(Activity activity, SensorEventListener listener)
    {
        if(activity != null && listener != null)
        {
            SensorManager sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);

            if(sensorManager != null)
            {
                // This unregisters the listener from every sensor it was registered with, not just
                // the accelerometer.
                sensorManager.unregisterListener(listener);
            }
        }
    }

    public static int getInforsCount(Context context, int codeId)
    {
        CentralManager cm = CentralManager.getInstance();
        String alldata = cm.getSaveData(context, codeId, null);

        if(alldata == null){
            return 0;
        }

        // The limit of -1 keeps trailing empty fields, so "a!b!" counts 3. An empty saved string
        // splits to one empty field and counts 0.
        String[] array = alldata.split("!", -1);

        if(array.length <= 0 || array[0].length() <= 0)
        {
            return 0;
        }

        return array.length;
    }

    // 引数に渡された日付が現在時刻よりも未来かどうかの判定
    public static boolean isDatetimeInCurrentAndJust(Date indate)
    {
        if(indate == null)
        {
            return false;
        }

        // 現在時刻
        Date now = new Date();
        // Dropping milliseconds and then seconds moves the time to the start of its minute; for
        // example, 10:15:42.730 becomes 10:15:00.000.
        now.setTime(now.getTime() / 1000 * 1000);
        now.setSeconds(0);

        // 秒を0にして現在時刻と比較
        indate.setTime(indate.getTime() / 1000 * 1000);
        indate.setSeconds(0);

        // Both dates have their seconds and milliseconds zeroed before the comparison. The
        // caller's indate is modified in place.
        if(now.getTime() < indate.getTime())
        {
            // Only a later minute counts. For example, with the current time 10:15:42 and indate
            // 10:15:59, both become 10:15:00 and the result is false.
            return true;
        }

        return false;
    }

    // 判定をするときだけ秒部分を無視する
    public static boolean sameDateAndJust(Date schedule, Date dateTime)
    {
        if(schedule == null || dateTime == null)
        {
            return false;
        }

        // Both arguments are cut to the start of their minute in place, so 10:15:05 and 10:15:55
        // compare equal.
        schedule.setTime(schedule.getTime() / 1000 * 1000);
        schedule.setSeconds(0);
        dateTime.setTime(dateTime.getTime() / 1000 * 1000);
        dateTime.setSeconds(0);

        if(schedule.getTime() == dateTime.getTime())
        {
            return true;
        }

        return false;
    }

    public static HttpCom createCommandObject(RootActivity parent, CommandParameter inoutparam)
    {
        HttpCom httpCom = null;

        if(parent != null)
        {
            // Building the URL also strips the command prefix and sets mNoResponse on inoutparam,
            // which the caller relies on before sending.
            httpCom = new HttpCom(getCgiUrlForCommand(inoutparam), parent);
        }

        return httpCom;
    }

    public static void specialPlayCommand(RootActivity activity)
    {
        CheckPlayMode cpm = new CheckPlayMode();
        // Each call starts a new CheckPlayMode.
        cpm.start(activity);

    }

    /**
     * 文字列リソースのコマンドに引数を埋め込んで送信する
     * parentがnullの場合はINVALIDARGUMENTを返す
     */
    public static ReturnValue sendCommandWithArgs(RootActivity parent, int command, IHttpCom notify, Object... params)
    {
        if(parent != null)
        {
            String commandStr = parent.getResources().getString(command);
            CommandParameter cmdParam = new CommandParameter();

            cmdParam.mCommand = commandStr;

            // The object must be created before formatting, because that call strips the prefix,
            // so the arguments are formatted only into the remaining command.
            HttpCom httpCom = Utility.createCommandObject(parent, cmdParam);

            if(params != null)
            {
                cmdParam.mCommand = String.format(cmdParam.mCommand, params);
            }

            if(cmdParam.mCommand != null)
            {
                // mNoResponse, chosen by the prefix, tells the send whether to wait for a reply,
                // and isDummy() selects demo sending when no real device is current.
                return httpCom.send(cmdParam.mCommand, DefineValues.COMMAND_TIMEOUT, notify, cmdParam.mNoResponse, false, 0, isDummy());
            }
        }
        return ReturnValue.INVALIDARGUMENT;
    }

    // 現在のActivityの向き(Configuration.orientationの値)を取得する
    public static int getOrientation(Activity activity) {
        // Unlike the other helpers, this one has no null check, so activity must be non-null.
        return activity.getResources().getConfiguration().orientation;
    }
}
