/*
 * Drives an in-app APK update. start requests the storage permission group, checkInstallPermission
 * makes sure the app may install packages, downloadApk fetches the file to external storage, and
 * installApk hands it to the system installer. Each step starts only from the success callback of
 * the one before, so the callbacks enforce the order rather than sequential calls. Progress and
 * outcome reach the caller through the single callBack field as a type string plus a number.
 */
package demo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.maning.updatelibrary.InstallUtils;

import demo.game.SDKLog;

import java.util.List;

public class InstallApkUtils {

    /**
     * Overwritten by each start call, so one instance tracks one update at a time; every report
     * below checks it for null first.
     */
    private CallBack callBack;
    private String TAG = "myLog_InstallApkUtils";

    /**
     * Continues only when every permission in the storage group is granted. A partial grant or a
     * denial stops here with just a log, and the caller's callback receives nothing.
     */
    public void start(Activity activity, String apkUrl, String apkName, CallBack callBack) {
        this.callBack = callBack;
        boolean hasStoragePermission = XXPermissions.isGranted(activity, Permission.Group.STORAGE);
        SDKLog.d(TAG, "start apkUrl: " + apkUrl+" 储存权限: "+hasStoragePermission);
        XXPermissions.with(activity)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            checkInstallPermission(activity, apkUrl, apkName);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        Log.e(TAG, "start onDenied");
                    }
                });


    }

    /**
     * 检查安装权限
     */
    private void checkInstallPermission(Activity activity, String apkUrl, String apkName) {
        SDKLog.d(TAG, "checkInstallPermission apkUrl: " + apkUrl);
        // If installing packages is already allowed, the download starts at once. Otherwise a
        // dialog offers the settings screen; returning granted also starts the download, while a
        // refusal only shows a toast and reports nothing to the callback.
        InstallUtils.checkInstallPermission(activity, new InstallUtils.InstallPermissionCallBack() {
            @Override
            public void onGranted() {
                SDKLog.d(TAG, "checkInstallPermission onGranted");
                downloadApk(activity, apkUrl, apkName);
            }

            @Override
            public void onDenied() {
                Log.e(TAG, "checkInstallPermission onDenied");
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage("必须授权才能安装APK，请设置允许安装")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                InstallUtils.openInstallPermissionSetting(activity, new InstallUtils.InstallPermissionCallBack() {
                                    @Override
                                    public void onGranted() {
                                        downloadApk(activity, apkUrl, apkName);
                                    }

                                    @Override
                                    public void onDenied() {
                                        Toast.makeText(activity, "不允许安装咋搞？强制更新就退出应用程序吧！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).create().show();
            }
        });
    }

    /**
     * 下载apk
     */
    private void downloadApk(Activity activity, String apkUrl, String apkName) {
        String packName = activity.getPackageName();
        // Saves under the external storage root in a folder named after the package, e.g. package
        // com.example.app and apkName update give <root>/com.example.app/update.apk.
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + packName + "/" + apkName + ".apk";
        SDKLog.d(TAG, "downloadApk apkUrl: " + apkUrl+" savePath: "+savePath);
        InstallUtils.with(activity)
                //必须-下载地址
                .setApkUrl(apkUrl)
                //非必须-下载保存的文件的完整路径+文件名
                .setApkPath(savePath)
                //非必须-下载回调
                .setCallBack(new InstallUtils.DownloadCallBack() {
                    @Override
                    public void onStart() {
                        Log.d(TAG, "downloadApk onStart");
                        if (callBack != null) {
                            callBack.result("start", 0);
                        }
                    }

                    @Override
                    public void onComplete(String path) {
                        Log.d(TAG, "downloadApk onComplete");
                        // Installs from savePath rather than the path argument, and reports
                        // complete only after the installer has been launched.
                        installApk(activity, savePath);
                        if (callBack != null) {
                            callBack.result("complete", 0);
                        }
                    }

                    // The percentage is computed in long before narrowing, e.g. 500000 of 2000000
                    // bytes gives 50000000 / 2000000 = 25. A zero or negative total reports 0
                    // instead of dividing by zero.
                    @Override
                    public void onLoading(long total, long current) {
                        //按已下载字节数折算进度
                        int progress = total > 0 ? (int) (current * 100 / total) : 0;
                        if (callBack != null) {
                            callBack.result("loading", progress);
                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.e(TAG, "downloadApk onFail " + e.toString());
                        if (callBack != null) {
                            callBack.result("failed", 0);
                        }
                    }

                    // Failure and cancellation both report failed with 0, the same type installApk
                    // sends, so the type alone cannot tell these cases apart.
                    @Override
                    public void cancle() {
                        Log.e(TAG, "downloadApk cancle ");
                        if (callBack != null) {
                            callBack.result("failed", 0);
                        }
                    }
                })
                //开始下载
                .startDownload();
    }

    /**
     * 安装app
     */
    private void installApk(Activity activity, String installPath) {
        // install_success is sent from the callback below, so the caller learns only that the
        // installer screen appeared, not that installation finished.
        SDKLog.d(TAG, "installApk ");
        //方式一：通过apk文件的本地路径安装apk
        InstallUtils.installAPK(activity, installPath, new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {
                //onSuccess：表示系统的安装界面被打开
                Toast.makeText(activity, "正在安装程序", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "installApk onSuccess ");
                if (callBack != null) {
                    callBack.result("install_success", 0);
                }
            }

            @Override
            public void onFail(Exception e) {
                Toast.makeText(activity, "安装失败", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "installApk onFail " + e);
                if (callBack != null) {
                    callBack.result("failed", 0);
                }
            }
        });

    }


    /**
     * type is one of start, loading, complete, install_success or failed; progress carries a
     * percentage only for loading and is 0 for every other type.
     */
    public interface CallBack {
        void result(String type, int progress);
    }

}
