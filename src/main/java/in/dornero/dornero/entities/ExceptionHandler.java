package in.dornero.dornero.entities;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import in.dornero.dornero.Logger;
import in.dornero.dornero.SaveLogActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: opens SaveLogActivity in a new task with the stack
 * trace in the "logs" extra, then kills the crashed process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        String logs = stackTrace.toString();
        Logger.e("Uncaught exception in " + thread.getName() + ": " + logs);
        Intent intent = new Intent(activity, SaveLogActivity.class);
        intent.putExtra("logs", logs);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        Process.killProcess(Process.myPid());
    }
}
