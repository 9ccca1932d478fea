/*
 * Handles uncaught exceptions for the whole process: init stores the context, keeps the previous
 * default handler and installs the singleton in its place. On a crash it shows a long Toast from a
 * new looper thread and writes the throwable through LogHelper. It then waits one second and kills
 * the process.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.util.LogHelper;

/**
 * 应用级别的异常处理类
 * 可处理未捕获异常并记录异常日志
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // 系统默认的UncaughtException处理器
    private Thread.UncaughtExceptionHandler defaultHandler;
    // 该类（CrashHandler）提供一个自身的实例
    private static CrashHandler instance = new CrashHandler();
    // 应用级别的上下文，此处为Application
    private Context context;

    private CrashHandler() {}

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 该类的初始化
     */
    public void init(Context context) {
        this.context = context;
        // The previous handler must be read before this one is installed, or the link back to it
        // is lost.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this); // 设置该应用CrashHandler为程序的默认处理器
    }


    @Override
    public void uncaughtException(Thread worker, Throwable ex) {
        // handleException returns true for every non-null throwable, so the previous handler only
        // ever receives a null one.
        boolean handler = handleException(ex); //监测到捕获到异常
        if (!handler && defaultHandler != null) {
            // 若用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(worker, ex);
        } else {

            try {
                // The one-second pause gives the Toast thread time to show before the process
                // ends.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e("Fenvinor-TAG:CrashHandler", "error : ", e);
                LogHelper.WriteLog(context, e);
            }
            android.os.Process.killProcess(android.os.Process.myPid()); //杀死该进程
            System.exit(1); //退出程序
        }
    }

    /**
     * 是否处理了该异常，如果手机Toast提示并生成崩溃日志，返回true
     *
     * @param ex
     * @return
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        Thread worker = new Thread() {
            @Override
            public void run() {
                // The crash is handled on a fresh thread that gets its own Looper, which Toast
                // needs to post its view. loop() then keeps that thread alive while the toast is
                // displayed.
                Looper.prepare();
                try {
                    Toast.makeText(context,
                            context.getString(R.string.txt_program_exception_exit),
                            Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.loop();
            }
        };
        worker.start();
        ex.printStackTrace();
        reportException(ex); //记录异常日志
        return true;
    }

    /**
     * 记录异常信息
     *
     * @param throwable 异常
     */
    private void reportException(Throwable throwable) {
        LogHelper.WriteLog(context, throwable);
    }
}
