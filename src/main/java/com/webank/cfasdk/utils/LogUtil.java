/*
 * Central logger: each call formats a timestamped line and hands it to LogFileUtil for the file.
 * When the level is 1 or more, it also posts the line as JSON to a remote report service. Levels
 * are trace 0, debug 1, info 1, warn 2 and error 3, so only trace stays local. init sets up the
 * log file first, then SdkBootstrap, then routes WLogger output into these methods. uploadLog
 * sends the whole log file as a multipart upload and, on success, copies a link built from the
 * upload timestamp to the clipboard.
 */
package com.webank.cfasdk.utils;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.base.SdkBootstrap;
import com.webank.cfasdk.protect.MainThreadRunner;
import com.webank.cfasdk.net.client.ApiClient;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class LogUtil {
	/**
	 * Compared with >=; at 1, debug, info, warn and error are all reported, and trace is not.
	 */
	private static final int LOG_REPORT_LEVEL = 1;

	private LogUtil() {
	}

	public static void debug(String tag, String message) {
		debug(tag, message, null);
	}

	public static void error(String tag, String message) {
		error(tag, message, null);
	}

	public static void info(String tag, String message) {
		info(tag, message, null);
	}

	public static void init(Context context) {
		// 初始化 log
		LogFileUtil.init(context);

		SdkBootstrap.getInstance().init(context);
		initWLoggerProxy();
	}

	private static void initWLoggerProxy() {
		// WLogger's d and v go to trace and stay in the file; i goes to info; e and w both go to
		// warn, so they are reported at level 2, not 3.
		WLogger.setILog(new WLogger.LogInterface() {
			@Override
			public void d(String tag, String msg) {
				trace(tag, msg);
			}

			@Override
			public void e(String tag, String msg) {
				warn(tag, msg);
			}

			@Override
			public void i(String tag, String msg) {
				info(tag, msg);
			}

			@Override
			public void v(String tag, String msg) {
				trace(tag, msg);
			}

			@Override
			public void w(String tag, String msg) {
				warn(tag, msg);
			}
		});
	}

	private static void log(int level, String tag, String message, Throwable ex) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and log
		// can be called from any thread.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = dateFormat.format(new Date());

		final String KEY = "Constants";
		String log = "NativeLog-" + tag + ": " + message;
		// For example, tag "Net" and message "ok" write "<date>/NativeLog-Net: ok", plus the
		// throwable's toString on the next line when one is given.
		LogFileUtil.log(date + "/" + log, ex);

		// 达到上报级别的日志同时远程上报
		if (level >= LOG_REPORT_LEVEL) {
			// The report text puts the literal RANDOM_MARK and the KEY value between the date and
			// the log line; the throwable is not included.
			String errorMsg = date + "/RANDOM_MARK/" + KEY + "/" + log;
			report(level, errorMsg);
		}
	}

	private static void report(int level, String message) {
		try {
			// A client is built on every report call; the request is queued asynchronously, so log
			// returns without waiting for the network.
			OkHttpClient client = ApiClient.createHttpClientBuilder(true).build();
			JSONObject json = new JSONObject();
			json.put("deviceId", "00000000000000000000000000000000");
			// Whitespace is stripped from the model name, so "AB 12" becomes "AB12".
			json.put("deviceModel", Build.MODEL.replaceAll("\\s*", ""));
			json.put("deviceBrand", Build.BRAND);
			// The token and app id are read from CfaSDKConfig when each report is built, so
			// entries logged earlier carry whatever those getters returned at that moment.
			json.put("webankToken", CfaSDKConfig.get().getWebankToken());
			json.put("osType", "android");
			json.put("sdkVersion", "1.0.3");
			json.put("orgAppId", CfaSDKConfig.get().getAppId());

			// The level is sent as a string, so warn sends "2".
			json.put("level", String.valueOf(level)); // trace:0; debug:1; info:1; warn:2; error:3
			json.put("errorMsg", message);

			String json1 = json.toString();


			Request.Builder builder = new Request.Builder();
			String url = "https://report.example/O2/efop-front/report/sdk/reportLog";

			// Each report gets a fresh random UUID in the X-req-weup-seq header.
			builder.url(url).header("X-req-weup-seq", UUID.randomUUID().toString())
					.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json1));
			client.newCall(builder.build()).enqueue(new Callback() {
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// Closing the body releases the connection; the response content is never
					// read.
					response.body().close();
				}

				@Override
				public void onFailure(Call call, IOException e) {
				}
			});
		} catch (Exception ex) {
		}
	}

	public static void stopThread() {
		LogFileUtil.stopThread();
	}

	public static void trace(String tag, String message) {
		trace(tag, message, null);
	}

	public static void uploadLog(Context context) {
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(app.net.ServerSetting.interceptor()).build();

		try {
			String timestamp = String.valueOf(System.currentTimeMillis());
			File file = new File(LogFileUtil.getFilePath());
			// The path comes from LogFileUtil; the whole file goes as text/plain in a form part
			// named "file", and its file name is the timestamp.
			RequestBody fileBody = RequestBody.create(MediaType.parse("text/plain"), file);
			RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addPart(MultipartBody.Part.createFormData("file", timestamp, fileBody)).build();

			final ProgressDialog dialog = new ProgressDialog(context);
			// Shown before the request is queued, and dismissed in both onFailure and onResponse.
			dialog.show();

			Request request = new Request.Builder().url("https://upload.example/fe-console/log/appUpload").post(requestBody).build();
			client.newCall(request).enqueue(new okhttp3.Callback() {
				private static void copyLinkToClipboard(Context context, String timestamp) {
					ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					// The link ends with the same timestamp used as the upload file name, so each
					// upload gets its own link.
					ClipData clip = ClipData.newPlainText("Label", String.format("http://203.0.113.10:3000/applog/%s", timestamp));
					clipboard.setPrimaryClip(clip);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					ToastUtil2.postToast(context, "日志上传失败");

					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}

					// The body is closed before the status check; only the HTTP status decides
					// success or failure.
					response.body().close();
					if (!response.isSuccessful()) {
						ToastUtil2.postToast(context, "日志上传失败");
						return;
					}

					// Clipboard work is posted to the main thread because OkHttp runs this
					// callback on a worker thread.
					MainThreadRunner.getInstance().runOnMainThread(() -> copyLinkToClipboard(context, timestamp));

					ToastUtil2.postToast(context, "日志上传成功，日志链接已复制到剪贴板");
				}
			});

		} catch (Exception ex) {
		}
	}

	public static void warn(String tag, String message) {
		warn(tag, message, null);
	}


	public static void debug(String tag, String message, Throwable ex) {
		log(1, tag, message, ex);
	}

	public static void error(String tag, String message, Throwable ex) {
		// Level 3, the highest, and reported like any level at or above 1.
		log(3, tag, message, ex);
	}

	public static void info(String tag, String message, Throwable ex) {
		// Same level as debug, so in reports info and debug entries differ only by their text.
		log(1, tag, message, ex);
	}

	public static void trace(String tag, String message, Throwable ex) {
		// Level 0 is below the report threshold, so trace entries go only to the file.
		log(0, tag, message, ex);
	}

	public static void warn(String tag, String message, Throwable ex) {
		log(2, tag, message, ex);
	}
}
