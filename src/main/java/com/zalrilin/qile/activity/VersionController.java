/*
 * Brings the game's downloaded resources up to date before launching the game activity. onCreate
 * resolves storage paths and shows the progress view, then checkVersion combines the packaged
 * version, channel and check URL with the version saved on disk, keeping the higher version. A
 * worker thread fetches the list of incremental updates, and each entry is downloaded and then
 * unzipped into the root folder. Each unzip writes the new version to disk. When the number of
 * finished unzips reaches the list size, the handler loads the native library, passes version and
 * resource path to JniHelper and starts KingOfTower. Worker threads and listener callbacks reach
 * the UI only by posting message codes to mHandler, and they share state through this class's
 * fields, many of them static.
 */
package com.zalrilin.qile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.zalrilin.qile.JniHelper;
import com.zalrilin.qile.bean.DeviceBean;
import com.zalrilin.qile.bean.SDKTxtBean;
import com.zalrilin.qile.bean.VersionUpdatebean;
import com.zalrilin.qile.dialog.ExectionDialog;
import com.zalrilin.qile.http.HttpManager;
import com.zalrilin.qile.listener.DownloadFileListener;
import com.zalrilin.qile.listener.UnZipListener;
import com.zalrilin.qile.util.GetResource;
import com.zalrilin.qile.util.IOUtil;
import com.zalrilin.qile.util.IsEmtry;
import com.zalrilin.qile.util.LocationPath;
import com.zalrilin.qile.util.LogUtil;
import com.zalrilin.qile.util.ThreadPoolUtil;
import com.zalrilin.qile.util.ZipUtil;
import com.zalrilin.qile.view.UpdateProgressView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionController extends Activity {
	/**
	 * Set by failures in listing, version order, download or unzip; once true, the update loop
	 * starts no more entries, and nothing in this class clears it.
	 */
	private boolean updateFail;
	/**
	 * Counts finished unzips; entering the game waits until it reaches updateList's size.
	 */
	private int successUnzip = 0;
	private ArrayList<VersionUpdatebean> updateList;
	/**
	 * Static run state, shared between the activity, its worker threads and listener callbacks.
	 */
	private static String channel_running;
	private static String updateResURL_running;
	/**
	 * Starts as the package version, may be raised by the saved version, and is advanced to each
	 * update's version before its download; it is what gets saved and handed to JniHelper.
	 */
	private static int version_running;
	private static String root_path;
	private static String resource_path;
	private static String assets_ex_path;
	private static String resource_ex_path;
	private static String libs_path;
	private static String download_Path;
	private static String save_version_file;
	/**
	 * Message codes for mHandler; background code posts them so dialogs and views are touched on
	 * the UI thread.
	 */
	private static final int handler_enter_game = 0;
	private static final int handler_init_fail = 1;
	private static final int handler_getserver_updatelist_fail = 2;
	private static final int handler_download_updatefile_fail = 3;
	private static final int handler_update_view_show = 4;
	private static final int handler_updatelist_version_fail = 5;
	private static final int handler_update_progress = 6;
	private static final int handler_update_progress_fail = 7;
	private static final int handler_unzip_file_fail = 8;
	/**
	 * Set in onCreate and used as the Context for dialogs, resource lookups, HTTP and zip helpers.
	 */
	public static VersionController versionController;
	public UpdateProgressView updateProgressView;

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread creating the
	 * activity, and every case below runs there.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 准备&进入游戏
			case handler_enter_game:
				// Removes the download folder before launch so this run's archives do not stay on
				// disk.
				deleteDownloadFile(download_Path);
				// The native library must be loaded before the game activity starts.
				loadGameLibrary();
				JniHelper.static_runningVersion = version_running;
				JniHelper.static_downloadResourcePath = resource_path;
				Intent intent = new Intent(VersionController.this,
						KingOfTower.class);
				startActivity(intent);
				// Removes this activity from the back stack once the game is launched.
				finish();
				break;
			// 初始化失败
			case handler_init_fail:
				showExectionDialog(
						getResourceString("exection_init_title"),
						getResourceString("exection_init_content"),
						getResourceString("exection_init_bt"));
				break;
			// 获取服务器更新列表失败
			case handler_getserver_updatelist_fail:
				showExectionDialog(
						getResourceString("exection_updatelist_title"),
						getResourceString("exection_updatelist_content"),
						getResourceString("exection_updatelist_bt"));
				break;
			// 更新文件下载失败
			case handler_download_updatefile_fail:
				showExectionDialog(
						getResourceString("exection_downloadfile_title"),
						getResourceString("exection_downloadfile_content"),
						getResourceString("exection_downloadfile_bt"));
				break;
			// 更新进度条显示
			case handler_update_view_show:
				// Keys match those written by messageUpdateViewShow.
				Bundle bundle = msg.getData();
				String tip = bundle.getString("tip");
				int percent = bundle.getInt("percent");
				String detail = bundle.getString("detail");
				updateProgressView.updateViewShow(tip, percent, detail);
				break;
			// 更新列表版本错误
			case handler_updatelist_version_fail:
				showExectionDialog(
						getResourceString("exection_updatelist_version_title"),
						getResourceString("exection_updatelist_version_content"),
						getResourceString("exection_updatelist_version_bt"));
				break;
			case handler_update_progress:
				updateProgress();
				break;
			case handler_update_progress_fail:
				showExectionDialog(
						getResourceString("exection_updateprogress_title"),
						getResourceString("exection_updateprogress_content"),
						getResourceString("exection_updateprogress_bt"));
				break;
			// 解压文件失败
			case handler_unzip_file_fail:
				// Carries the error text joined with the failing file name, as built in
				// unZipError.
				String error = (String) msg.obj;
				showExectionDialog(
						getResourceString("unzip_error_dialog_title"), error,
						getResourceString("unzip_error_dialog_bt"));
				break;
			}
		};
	};

	private void showExectionDialog(String title, String content, String btmsg) {
		ExectionDialog.showExectionDialog(versionController, title,
				content, btmsg);
	}

	private String getResourceString(String key) {
		return GetResource.getResourceString(versionController, key);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while downloads and unzips run.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Set first, because the helpers called below go through this static reference.
		versionController = VersionController.this;
		initFilePath();
		updateProgressView = UpdateProgressView
				.getInstance(VersionController.this);
		updateProgressView.initUpdateView();
		// Must follow initFilePath, since loadSaveVersion reads save_version_file.
		checkVersion();
	}

	/**
	 * Resolves every folder and the version file under the app's root storage path.
	 */
	private void initFilePath() {
		root_path = LocationPath.getRootPath(VersionController.this);
		resource_path = LocationPath
				.createRootFile(VersionController.this, "Resource", "");
		assets_ex_path = LocationPath.createRootFile(VersionController.this,
				"Assets_Ex", "");
		resource_ex_path = LocationPath.createRootFile(VersionController.this,
				"Resource_Ex", "");
		libs_path = LocationPath.createRootFile(VersionController.this, "libs",
				"");
		download_Path = LocationPath.createRootFile(VersionController.this,
				"download", "");
		save_version_file = LocationPath.createRootFile(VersionController.this,
				"version", "version.json");
	}

	/**
	 * Shows the init dialog on failure; otherwise starts the asynchronous server check.
	 */
	public void checkVersion() {
		if (initData()) {
			checkServerVersion();
		} else {
			mHandler.sendEmptyMessage(handler_init_fail);
		}
	}

	/**
	 * 获取版本号与通道号
	 */
	public boolean initData() {
		loadPackageVersion();
		loadSaveVersion();
		// Fails when the version is 0 or channel or URL is empty; for example, a version of 0
		// leads to the init-failure dialog.
		return version_running == 0 || IsEmtry.isEmtry(channel_running)
				|| IsEmtry.isEmtry(updateResURL_running) ? false : true;
	}

	/**
	 * 加载包版本号 ，与通道
	 */
	private void loadPackageVersion() {
		SDKTxtBean sdkTxtBean = SDKTxtBean.getInstance();
		int versionCode = sdkTxtBean.getVersion();
		String channel = sdkTxtBean.getChannel();
		String updateResURL = sdkTxtBean.getVersionCheckURL();
		version_running = versionCode;
		channel_running = channel;
		updateResURL_running = updateResURL;
	}

	/**
	 * 加载本地已安装的版本号
	 */
	private void loadSaveVersion() {
		try {
			File file = new File(save_version_file);
			// A missing file leaves the package version in place.
			if (file.exists() && file.isFile()) {
				IOUtil ioUtil = new IOUtil();
				String result = ioUtil.readFile(file);
				if (result.length() > 0) {
					JSONArray jo = new JSONArray(result);
					if (jo.length() > 0) {
						JSONObject versionJo = jo.getJSONObject(0);
						int versionCode = versionJo.getInt("versionCode");
						// Keeps the larger of the two: package 5 with saved 7 gives 7, package 9
						// with saved 7 gives 9.
						if (version_running > versionCode) {
							versionCode = version_running;
						}
						version_running = versionCode;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从服务器获取增量更新文件列表，并下载增量文件
	 */
	private void checkServerVersion() {
		// Shown from the calling thread before the worker starts, so the first status appears at
		// once.
		updateProgressView.updateViewShow(
				GetResource.getResourceString(VersionController.this,
						"version_checkserver"), 0, "");
		ThreadPoolUtil.threadCachedPool().execute(new Runnable() {

			@Override
			public void run() {
				// The URL is a String.format template filled with the channel and then the current
				// version.
				String checkVersionURL = String
						.format(updateResURL_running, channel_running,
								String.valueOf(version_running));
				HttpManager httpManager = new HttpManager(versionController);
				String result = httpManager.httpGET(checkVersionURL);
				JSONArray jo = null;
				try {
					// A response that is not a JSON array throws JSONException, which flags
					// failure and shows the update-list dialog.
					jo = new JSONArray(result);
					// An empty array means there are no updates, so the game is entered directly.
					if (jo.length() > 0) {
						updateList = new ArrayList<VersionUpdatebean>();
						for (int i = 0; i < jo.length(); i++) {
							JSONObject versionCheckJo = jo.getJSONObject(i);
							VersionUpdatebean updateBean = new VersionUpdatebean();
							updateBean.setVersionCode(versionCheckJo
									.getInt("version"));
							updateBean.setFilesCount(versionCheckJo
									.getInt("filesCount"));
							updateBean.setDownloadURL(versionCheckJo
									.getString("versionCheckURL"));
							// Each archive is saved in the download folder under the bean's file
							// name.
							updateBean
									.setDownloadFilePath(download_Path
											+ File.separator
											+ updateBean
													.getDownloadFileName());
							updateList.add(updateBean);
							LogUtil.i("VersionController", "增量更新列表 : "
									+ updateBean.toString());
						}
						LogUtil.i("VersionController",
								updateList.size() + "");
						// Goes through the handler, which then starts updateProgress on another
						// pool thread.
						mHandler.sendEmptyMessage(handler_update_progress);
					} else {
						mHandler.sendEmptyMessage(handler_enter_game);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					updateFail = true;
					mHandler.sendEmptyMessage(handler_getserver_updatelist_fail);
				}
			}
		});
	}

	/**
	 * 更新过程
	 */
	private void updateProgress() {
		ThreadPoolUtil.threadCachedPool().execute(new Runnable() {

			@Override
			public void run() {
				if (updateList.size() > 0) {
					for (int i = 0; i < updateList.size(); i++) {
						// A failure flagged earlier stops later entries from starting.
						if (updateFail) {
							break;
						}
						// Resets the progress text for each entry.
						messageUpdateViewShow(
								GetResource.getResourceString(
										versionController, "version_checkfile"),
								0, "");
						VersionUpdatebean updateBean = updateList.get(i);
						downloadFile(updateBean);
					}
				} else {
					mHandler.sendEmptyMessage(handler_enter_game);
				}
			}
		});
	}

	/**
	 * 下载更新文件
	 */
	private void downloadFile(final VersionUpdatebean updateBean) {
		int versionCode = updateBean.getVersionCode();
		String downloadURL = updateBean.getDownloadURL();
		final String downloadFilePath = updateBean.getDownloadFilePath();
		// Each entry must be newer than the current version. With current 7, entries 8 then 9
		// pass; an entry of 7 or lower flags failure and shows the version dialog.
		if (versionCode <= version_running) {
			updateFail = true;
			mHandler.sendEmptyMessage(handler_updatelist_version_fail);
			return;
		}
		// Advanced before the download, so the next entry is compared against it and unzipFinish
		// saves it.
		version_running = updateBean.getVersionCode();
		HttpManager httpManager = new HttpManager(versionController);
		httpManager.downloadFile(downloadFilePath, downloadURL,
				new DownloadFileListener() {

					@Override
					public void totalLength(int length) {
						LogUtil.i("VersionController", "下载开始");
						// A zero total length is treated as a failed download.
						if (length != 0) {
							LogUtil.i("VersionController", "更新文件总长度 : "
									+ length);
							String tip = GetResource.getResourceString(
									versionController, "version_downloadfile_tip");
							int percent = 0;
							String detail = GetResource
									.getResourceString(versionController,
											"version_downloadfile_name")
									+ updateBean.getDownloadFileName()
									+ GetResource.getResourceString(
											versionController,
											"version_downloadfile_size")
									+ length / 1024 + "kb";
							messageUpdateViewShow(tip, percent, detail);
						} else {
							updateFail = true;
							mHandler.sendEmptyMessage(handler_download_updatefile_fail);
						}
					}

					@Override
					public void downloadLength(int curr, int total) {
						if (total != 0) {
							// For example, curr 512 of total 2048 gives 0.25 × 100 = 25.
							int percent = (int) ((float) curr / total * 100);
							messageUpdateViewShow("", percent, "");
						} else {
							mHandler.sendEmptyMessage(handler_download_updatefile_fail);
						}
					}

					@Override
					public void downloadFinish() {
						LogUtil.i("VersionController", "下载完成");
						// Extraction is chained from the download-finish callback.
						unZipFile(downloadFilePath);
					}

					@Override
					public void downloadExection(Exception e) {
						LogUtil.i("VersionController", "下载异常");
						updateFail = true;
						mHandler.sendEmptyMessage(handler_update_progress_fail);
					}
				});
	}

	/**
	 * 解压文件
	 */
	private void unZipFile(String downloadFilePath) {
		final String zipFilePath = downloadFilePath;
		// Archives are extracted into the root folder, not the download folder.
		final String unZipFilePath = root_path;
		ZipUtil zipUtil = new ZipUtil();
		zipUtil.unZipFile(versionController, zipFilePath, unZipFilePath,
				new UnZipListener() {

					@Override
					public void unzipFinish(String finishFile) {
						LogUtil.i("VersionController", "解压完成");
						String tip = "";
						int percent = 100;
						String detail = GetResource.getResourceString(
								versionController, "unzip_file_success");
						messageUpdateViewShow(tip, percent, detail);
						// Saves the version set in downloadFile for this entry.
						saveNewVersion(version_running);
						successUnzip++;
						// With three entries, the game starts after the third unzipFinish.
						if (successUnzip >= updateList.size()) {
							mHandler.sendEmptyMessage(handler_enter_game);
						}
					}

					@Override
					public void finishUnzipNumber(int count,
							int total, String currFileName) {
						String tip = GetResource.getResourceString(
								versionController, "unzip_file_tip");
						// For example, 3 of 12 files gives 25.
						int percent = (int) ((float) count / total * 100);
						String detail = currFileName;
						messageUpdateViewShow(tip, percent, detail);
					}

					@Override
					public void unZipError(String error, String eventFile) {
						LogUtil.i("VersionController", "解压文件失败error = "
								+ error);
						updateFail = true;
						Message msg = new Message();
						msg.what = handler_unzip_file_fail;
						msg.obj = error + eventFile;
						mHandler.sendMessage(msg);
					}

					@Override
					public String modifyZipFilesPath() {
						// Always answers "assets" when ZipUtil asks for this path value.
						return "assets";
					}
				});
	}

	/**
	 * 处理下载更新进度
	 */
	private void messageUpdateViewShow(String tip, int percent, String detail) {
		Message msg = new Message();
		msg.what = handler_update_view_show;
		Bundle bundle = new Bundle();
		bundle.putString("tip", tip);
		bundle.putInt("percent", percent);
		bundle.putString("detail", detail);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * 获取手机的cpu核心架构
	 */
	public String getCPU() {
		DeviceBean deviceBean = new DeviceBean(VersionController.this);
		// Trimmed and upper-cased so the matching below ignores case.
		String cpuInfo_temp = deviceBean.getCpu().trim().toUpperCase();
		LogUtil.i("VersionController", "获取手机cpu : " + cpuInfo_temp);
		String cpuInfo;
		// Defaults to "ARM": empty text and anything without "X86" map there, while for example
		// "X86_64" gives "x86".
		if (IsEmtry.isEmtry(cpuInfo_temp)) {
			cpuInfo = "ARM";
		} else if (cpuInfo_temp.contains("X86")) {
			cpuInfo = "x86";
		} else if (cpuInfo_temp.contains("ARM")) {
			cpuInfo = "ARM";
		} else {
			cpuInfo = "ARM";
		}
		LogUtil.i("VersionController", "游戏使用cpu : " + cpuInfo);
		return cpuInfo;
	}

	public void deleteDownloadFile(String downloadFilePath) {
		LocationPath.deleteFile(downloadFilePath);
	}

	/**
	 * 保存新版本
	 */
	private void saveNewVersion(int version_) {
		IOUtil ioUtil = new IOUtil();
		try {
			JSONArray jo = new JSONArray();
			JSONObject versionJo = new JSONObject();
			versionJo.put("versionCode", version_);
			jo.put(versionJo);
			byte[] arrayResult = jo.toString().trim().getBytes();
			InputStream is = new ByteArrayInputStream(arrayResult);
			boolean result = ioUtil.writeFile(is, save_version_file);
			if (result) {
				LogUtil.i("VersionController", "更新完成,成功保存最新版本号到本地");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载SO库
	 */
	private void loadGameLibrary() {
		// Three candidate library paths under the root: lib, ARM and x86 folders.
		String soStorePath = LocationPath.getRootPath(VersionController.this)
				+ File.separator + "lib" + File.separator + "libcocos2dcpp.so";
		String soStorePath_ARM = LocationPath.getRootPath(VersionController.this)
				+ File.separator + "ARM" + File.separator + "libcocos2dcpp.so";
		String soStorePath_X86 = LocationPath.getRootPath(VersionController.this)
				+ File.separator + "x86" + File.separator + "libcocos2dcpp.so";
		boolean isARM = false;
		boolean isX86 = false;
		File file_ARM = new File(soStorePath_ARM);
		if (file_ARM.exists()) {
			isARM = true;
		}
		File file_X86 = new File(soStorePath_X86);
		if (file_X86.exists()) {
			isX86 = true;
		}
		// Order of preference: the folder matching the CPU, then any existing ARM copy, then any
		// x86 copy, then the lib path. getCPU may run twice and logs each time.
		if (getCPU().equals("ARM") && isARM) {
			System.load(soStorePath_ARM);
			LogUtil.i("VersionController", "加载so路径 : " + soStorePath_ARM);
		} else if (getCPU().equals("x86") && isX86) {
			System.load(soStorePath_X86);
			LogUtil.i("VersionController", "加载so路径 : " + soStorePath_X86);
		} else if (isARM) {
			System.load(soStorePath_ARM);
			LogUtil.i("VersionController", "加载so路径 : " + soStorePath_ARM);
		} else if (isX86) {
			System.load(soStorePath_X86);
			LogUtil.i("VersionController", "加载so路径 : " + soStorePath_X86);
		} else {
			// This fallback path is loaded without an existence check; System.load throws
			// UnsatisfiedLinkError if the file is absent.
			System.load(soStorePath);
			LogUtil.i("VersionController", "加载so路径 : " + soStorePath);
		}
	}
}
