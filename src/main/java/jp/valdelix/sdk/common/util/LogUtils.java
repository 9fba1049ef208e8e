/*
 * Android logging helpers that write only when the configured environment counts as a debug one.
 * The v/d/i/w/e methods mirror android.util.Log and all pass into log, which checks
 * isDebugEnvironment on each call and then filters by level. debug adds a timestamp and a caller
 * label from logLabel. Stack traces go line by line through debug, or to a given PrintStream,
 * PrintWriter or standard error.
 */
package jp.valdelix.sdk.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintStream;
import java.io.PrintWriter;

import jp.valdelix.sdk.common.ValdelixConsts;
import jp.valdelix.sdk.common.ValdelixSettings;

/**
 * ログを出力するユーティリティクラス
 *
 */
public class LogUtils {

	/**
	 * The default depth 5 is an index into Thread.getStackTrace, whose top frames belong to the
	 * logging calls themselves.
	 */
	public static String logLabel(){
		return logLabel(5);
	}


	public static String logLabel(int stack){
		// Outside a debug environment the stack is never walked and the label is empty.
		if(!isDebugEnvironment()) return "";
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		StackTraceElement tmp = null;
		// An empty trace gives an empty label. A trace no longer than the requested index falls
		// back to its last frame instead of indexing out of bounds.
		if(ste.length == 0){
			tmp = null;
		}
		else if(ste.length <= stack){
			tmp = ste[ste.length-1];
		}
		else{
			tmp = ste[stack];
		}
		// Keeps the simple class name plus the method, e.g. class jp.a.b.Foo with method bar gives
		// "Foo.bar". A class name with no dot is kept whole, because lastIndexOf returns -1.
		return (tmp==null) ? "" : tmp.getClassName().substring(tmp.getClassName().lastIndexOf(".") + 1) +"."+tmp.getMethodName();
	}
	
    /**
     *デバッグログ出力
     *<br>正式リリースには、ログが出力されないようにしておく
     *
     * @param msg ログに出力する文字列
     */
    public static void debug(String msg){
    	// The label of the calling frame becomes the tag, and the message goes through the d level
    	// of log.
    	String logMsg = "[" + Utils.getTimeString() + "] " + msg;
    	d(logLabel(), logMsg);
    }

    /**
     * RELEASE is never a debug environment. DEVELOP and SANDBOX always are, and any other
     * environment counts only when ValdelixSettings.isDebug is set.
     */
    protected static boolean isDebugEnvironment() {
    	boolean res = false;
    	if(ValdelixSettings.getEnvironment() != ValdelixConsts.Environment.RELEASE){
    			if(ValdelixSettings.getEnvironment() == ValdelixConsts.Environment.DEVELOP ){
    				res = true;
    			}
    			else if(ValdelixSettings.getEnvironment() == ValdelixConsts.Environment.SANDBOX){
    				res = true;
    			}
    			else if(ValdelixSettings.isDebug()){
    				res = true;
    			}
    		}

    		return res;
    }

	protected enum LogLevel {
		v,
		d,
		i,
		w,
		e,
    }
    /**
     * createLog Android仕様メソッド
     *
     * 詳細情報のログ
     *
     * @param msg	ログに出力する内容
     * @return Android仕様メソッド
     *
     */

    public static int v(String tag, String msg) {
		return log(LogLevel.v, tag, msg, null);
    }

    /**
     * createLog Android仕様メソッド
     *
     * 詳細情報のログ
     *
     * @param msg	ログに出力する内容
     * @param tr 例外エラー
     * @return Android仕様メソッド
     *
     */
	public static int v(String tag, String msg, Throwable tr) {
		return log(LogLevel.v, tag, msg, tr);
	}

    /**
	 * createLog Android仕様メソッド
	 *
	 * デバッグ情報のログ
	 * @param msg	ログに出力する内容
	 * @return Android仕様メソッド
	 *
	 */
	public static int d(String tag, String msg) {
		return log(LogLevel.d, tag, msg, null);
	}
	/**
	 * createLog Android仕様メソッド
	 *
	 * デバッグ情報のログ
	 * @param msg	ログに出力する内容
	 * @param tr 例外エラー
	 * @return Android仕様メソッド
	 *
	 */
	public static int d(String tag, String msg, Throwable tr) {
		return log(LogLevel.d, tag, msg, tr);
	}

	/**
	 * createLog Android仕様メソッド
	 *
	 * 情報のログ
	 * @param msg ログに出力する内容
	 * @return Android仕様メソッド
	 *
	 */
	public static int i(String tag, String msg) {
		return log(LogLevel.i, tag, msg, null);
	}
	/**
	 * 情報のログ
	 * @param msg ログに出力する内容
	 * @param tr	例外エラー
	 * @return Android仕様メソッド
	 *
	 */
	public static int i(String tag, String msg, Throwable tr) {
		return log(LogLevel.i, tag, msg, tr);
	}

	/**
	 * createLog Android仕様メソッド
	 *
	 * 注意情報のログ
	 * @param msg ログに出力する内容
	 * @return Android仕様メソッド
	 *
	 */
	public static int w(String tag, String msg) {
		return log(LogLevel.w, tag, msg, null);
	}

	/**
	 * createLog Android仕様メソッド
	 *
	 * 注意情報のログ
	 * @param msg ログに出力する内容
	 * @param tr 例外エラー
	 * @return Android仕様メソッド
	 *
	 */
	public static int w(String tag, String msg, Throwable tr) {
		return log(LogLevel.w, tag, msg, tr);
	}

	/**
	 * createLog Android仕様メソッド
	 * エラー情報のログ
	 * @param msg
	 * @return Android仕様メソッド
	 *
	 */
	public static int e(String tag, String msg) {
		return log(LogLevel.e, tag, msg, null);
	}

	/**
	 * createLog Android仕様メソッド
	 * エラー情報のログ
	 * @param msg ログに出力する内容
	 * @param tr 例外エラー
	 * @return Android仕様メソッド
	 *
	 */
	public static int e(String tag, String msg, Throwable tr) {
		return log(LogLevel.e, tag, msg, tr);
	}

	/**
	 * Returns the android.util.Log result when a line is written, and 0 otherwise, so callers get
	 * 0 in non-debug environments and for filtered levels.
	 */
	protected static int log(LogLevel level, String tag, String msg, Throwable tr) {
		int result = 0;
    	if (isDebugEnvironment()) {
    		switch (level) {
    		case v:
				// ログは出力しない
				break;
			case d:
				// ログは出力しない
				break;
			case i:
				// In SANDBOX the info level is written only with the debug flag on; warnings and
				// errors are not filtered this way.
				if(!ValdelixSettings.isDebug()&& ValdelixSettings.getEnvironment() == ValdelixConsts.Environment.SANDBOX) break;
				result = (tr == null) ? Log.i(tag, msg) : Log.i(tag, msg, tr);
				break;
			case w:
				result = (tr == null) ? Log.w(tag, msg) : Log.w(tag, msg, tr);
				break;
			case e:
				result = (tr == null) ? Log.e(tag, msg) : Log.e(tag, msg, tr);
				break;
    		}
    	}
		return result;
	}

	public static void printStackTrace(Throwable e) {
		ps(e);
	}

	public static void printStackTrace(Throwable e, PrintStream s) {
		printStackTrace(e, s, null);
	}

	public static void printStackTrace(Throwable e, PrintWriter w) {
		printStackTrace(e, null, w);
	}

	/**
	 * Writes a header "ClassName: message", then one debug line per frame of e only; causes and
	 * suppressed exceptions are not printed.
	 */
	protected static void ps(Throwable e) {
		if (isDebugEnvironment()) {
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			debug(e.getClass().getName() + ": " + e.getMessage());
			for (StackTraceElement stackTrace : stackTraceElements) {
				String orgClass = stackTrace.getClassName();
				String orgMethod = stackTrace.getMethodName();
				String orgSource = stackTrace.getFileName();
				int orgLine = stackTrace.getLineNumber();

				StringBuilder sb = new StringBuilder();
				sb.append("   at ").append(orgClass);
				if (!TextUtils.isEmpty(orgMethod)) {
					sb.append(".").append(orgMethod);
				}

				sb.append("(");
				// Example frame: "   at com.x.Foo.bar(Foo.java:42)". A frame with no file name
				// prints "(unknown source)" and its line number is dropped.
				if (!TextUtils.isEmpty(orgSource)) {
					sb.append(orgSource).append(":").append(orgLine);
				} else {
					sb.append("unknown source");
				}
				sb.append(")");
				debug(sb.toString());
			}
		}
	}

	/**
	 * The stream wins when both targets are given. With neither, Throwable.printStackTrace writes
	 * to standard error.
	 */
	protected static void printStackTrace(Throwable e, PrintStream s, PrintWriter w) {
		if (isDebugEnvironment()) {
			if (s != null) {
				e.printStackTrace(s);
			} else if (w != null) {
				e.printStackTrace(w);
			} else {
				e.printStackTrace();
			}
		}
	}
}
