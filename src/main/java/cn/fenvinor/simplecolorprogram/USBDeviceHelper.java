/*
 * Finds a writable mount point for removable storage by parsing the output of the shell `mount`
 * command, and copies program files onto it. getInputStream runs `mount` and buffers its output.
 * getFatPaths, getFusePaths and getPathByDeviceInfo each run it again and filter the lines in
 * their own way. getUSBPath combines these lists and probes each candidate with checkUSBPath,
 * which creates and removes a test directory. importFileToUSB writes a screenshot and then moves
 * the program file to the chosen path.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.file.MediaScanHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class USBDeviceHelper {

	// 是否插入U盘
	private static boolean mHasUSBDevice = false;

	// 检测U盘是否插入
	public static boolean checkUSBDevice() {
		boolean isInserted = false;
		List<String> pathList_fat = getFatPaths();
		if (pathList_fat != null && pathList_fat.size() > 0) {
			isInserted = true;
		}
		return isInserted;
	}

	/** 获取 U盘路径 */
	public static String getUSBPath() {
		String USBPath = "";
		List<String> pathList_fat = getFatPaths();
		List<String> pathList_fuse = getFusePaths();

		if (pathList_fat != null && pathList_fat.size() > 0) {
			boolean canWrite = false;
			for (String path : pathList_fat) {
				if (path == null || "".equals(path)) {
					continue;
				}
				canWrite = checkUSBPath(path);
				if (canWrite) {
					USBPath = path;
					break;
				}
				if (pathList_fuse != null && pathList_fuse.size() > 0) {
					for (String path_v2 : pathList_fuse) {
						if (path_v2 == null || "".equals(path_v2)) {
							continue;
						}
						// Includes the leading slash, so for "/mnt/media_rw/37FD-1DED" the match
						// key is "/37FD-1DED".
						String usbName = path.substring(path.lastIndexOf("/"));
						if (path_v2.contains(usbName)) {
							canWrite = checkUSBPath(path_v2);
							if (canWrite) {
								USBPath = path_v2;
								break;
							}
						}
					}
				}
				// Leaves the outer loop once a fuse candidate succeeds; the inner break only ends
				// the fuse loop.
				if (canWrite) {
					break;
				}

				String flag = getPathByDeviceInfo(path);

				if (checkUSBPath(flag)) {
					USBPath = flag;
					break;
				}
			}
		}

		return USBPath;
	}

	/**
	 * 导入文件到U盘 保存过程没有做任何判断空间多少，是否满
	 * @param context 上下文
	 * @param path U盘路径
	 * @param screenFileName 屏幕截图文件名
	 * @param programFileName 节目文件名
	 * @param screenFileDatas 屏幕截图数据
	 * @param programSourceFilePath 节目原始存放路径
	 * @return 导入结果提示信息
	 */
	public static String importFileToUSB(Context context, String path, String screenFileName, String programFileName,
			byte[] screenFileDatas, String programSourceFilePath) {
		// The returned message depends only on the program file copy; a failed screenshot write is
		// swallowed and does not change it.
		String msg = "";
		// 写入节目对应的屏幕截图
		File uFile_screen = new File(path, screenFileName);
		if (uFile_screen.exists()) {
			// Any old screenshot is removed first, so a null screenshotData leaves no screenshot
			// file at the target.
			uFile_screen.delete();
		}
		if (screenFileDatas != null) {
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(uFile_screen); // 这里 写入文件
				outStream.write(screenFileDatas); // 即为 要写的截图 byte[]
				outStream.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
					}
				}
			}
		}

		// 复制节目文件
		if (programSourceFilePath != null && !"".equals(programSourceFilePath)) {
			File fileSource = new File(programSourceFilePath);
			if (fileSource.exists()) {
				boolean flag = copyFile(fileSource, path, programFileName);
				if (flag) {
					// The media scan over the target path starts only after a successful copy.
					msg = context.getResources().getString(R.string.file_import_success);

					// 通知多媒体数据库更新
					MediaScanHelper mediaScannerWrapper = new MediaScanHelper(context, path, "*/*");
					mediaScannerWrapper.connect();
				} else {
					msg = context.getResources().getString(R.string.file_import_fail);
				}
			} else {
				msg = context.getResources().getString(R.string.file_import_fail);
			}
		} else {
			msg = context.getResources().getString(R.string.file_import_fail);
		}

		return msg;
	}

	// 复制文件到U盘的方法（复制后删除源文件）
	private static boolean copyFile(File fileSource, String path, String programFileName) {
		boolean flag = false;
		FileInputStream fcin = null;
		FileOutputStream fcout = null;
		File f = null;
		if (fileSource.exists()) {
			f = new File(path, programFileName);
			// An existing target file is deleted before the copy.
			if (f.exists()) {
				f.delete();
			}
			try {
				fcin = new FileInputStream(fileSource);
				fcout = new FileOutputStream(f);
				int len;
				byte[] sbt = new byte[1024];
				while ((len = fcin.read(sbt)) != -1) {
					fcout.write(sbt, 0, len);
				}
				fcin.close();
				fcout.close();

				if (f.exists()) {
					// Success means the target file exists after the streams close; its size is
					// not compared with the source.
					flag = true;
				}

				fileSource.delete();
				Runtime.getRuntime().exec("sync");

			} catch (IOException e) {
				// An IOException before the delete leaves the source in place and returns false.
				flag = false;
			} finally {
				try {
					if (fcin != null) {
						fcin.close();
					}
				} catch (IOException e) {
				}
				try {
					if (fcout != null) {
						fcout.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return flag;

	}

	/**
	 * 检测USB是否可用
	 * 
	 * @param path
	 *            USB路径
	 * @return boolean true 可用 false不可用
	 */
	private static boolean checkUSBPath(String path) {
		// Treats a path as usable only if a new directory can actually be created in it. The name
		// is a timestamp plus a random 100–1099, for example "20240101120000" + "537", which makes
		// a clash with existing entries unlikely. The directory is removed right after the check.
		boolean canWrite = false;
		if (path != null && !"".equals(path)) {
			File _f = new File(path);
			if (_f.exists()) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Random random = new Random();
				String suffix = sdf.format(new Date()) + String.valueOf(random.nextInt(1000) + 100);
				File _factF = new File(path + "/" + suffix);
				try {
					_factF.mkdirs();
				} catch (Exception e) {

				}

				if (_factF.exists()) {
					canWrite = true;
					_factF.delete();
				}
			}
		}
		return canWrite;
	}

	/** 读取执行Mount命令之后的信息 */
	private static InputStream getInputStream() throws IOException {
		// Reads the whole output of `mount` into memory before destroying the process, so callers
		// can parse the returned stream after the process is gone.
		Runtime runtime = Runtime.getRuntime();
		Process proc = runtime.exec("mount");
		try {
			InputStream in = proc.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return new ByteArrayInputStream(out.toByteArray());
		} finally {
			try {
				proc.getOutputStream().close();
				proc.getErrorStream().close();
			} catch (IOException e) {
			}
			proc.destroy();
		}
	}

	/** 获取USB列表 */
	private static List<String> getFatPaths() {
		List<String> pathList_fat = new ArrayList<String>();
		try {

			/**
			 * 执行mount命令(执行命令后信息多为：/dev/block/vold/179:9(向fat格式转换)
			 * /mnt/media_rw/37FD-1DED vfat
			 * rw,dirsync,nosuid,nodev,noexec,relatime
			 * ,uid=1023,gid=1023,fmask=0007,dmask
			 * =0007,allow_utime=0020,codepage=cp437,iocharset
			 * =iso8859-1,shortname=mixed,utf8,errors=remount-ro /0 0)
			 */
			InputStream is = USBDeviceHelper.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			String line = null;
			while ((line = br.readLine()) != null) {
				// 过滤规则（secure 表示文件夹已加密；asec 已加密文件夹）
				if (line.contains("secure") || line.contains("asec") || !line.contains("fat")) {
					continue;
				}
				// 分割字符串 1代表路径 2代表文件系统
				String[] columns = line.split(" ");
				if (columns != null && columns.length > 1) {
					File file = new File(columns[1] + "/Android/data");
					File file2 = new File(columns[1] + "/DCIM");
					// A mount that has both Android/data and DCIM is treated as internal storage
					// and skipped; having only one of them is not enough to exclude it.
					if (!file.exists() || !file2.exists()) {// 过滤手机内置存储
						pathList_fat.add(columns[1]);
						continue;
					}
				}
			}

			is.close();
			isr.close();
			br.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return pathList_fat;
	}

	/** 获取USB列表 V2 */
	private static List<String> getFusePaths() {
		List<String> pathList_fuse = new ArrayList<String>();
		try {

			/**
			 * 执行mount命令(执行命令后信息多为：/data/media /mnt/runtime/write/emulated fuse
			 * rw,nosuid,nodev,noexec,noatime,allow_other 0 0 )
			 */
			InputStream is = USBDeviceHelper.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			String line = null;
			while ((line = br.readLine()) != null) {
				// 过滤规则（secure 表示文件夹已加密；asec 已加密文件夹）
				if (line.contains("secure") || line.contains("asec") || !line.contains("fuse")) {
					continue;
				}
				// 分割字符串 1代表路径 2代表文件系统
				String[] columns = line.split(" ");
				if (columns != null && columns.length > 1) {
					pathList_fuse.add(columns[1]);
					continue;
				}
			}

			is.close();
			isr.close();
			br.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return pathList_fuse;
	}

	/** 获取mount 信息中与device有关的数据 */
	private static String getPathByDeviceInfo(String path) {
		String flag = "";
		try {
			InputStream is = USBDeviceHelper.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			String line = null;
			while ((line = br.readLine()) != null) {
				// Matches by substring anywhere in the line, so the path may match either the
				// device or the mount point column.
				if (line.contains("secure") || line.contains("asec") || !line.contains(path)) {
					continue;
				}
				String[] columns = line.split(" ");
				if (columns != null && columns.length > 1) {
					// 1表示mount后的路径
					flag = columns[1];
				}
			}

			is.close();
			isr.close();
			br.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return flag;
	}

	// 将MOUNT 信息写入缓存目录下的文件
	public static void writeInfo(Context mContext) {
		try {
			InputStream is = getInputStream();
			String path = FileHelper.getExternalCacheDir(mContext);
			File file = new File(path + "/123456789.txt");
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fcout = new FileOutputStream(file);
			int len;
			byte[] sbt = new byte[1024];
			while ((len = is.read(sbt)) != -1) {
				fcout.write(sbt, 0, len);
			}
			is.close();
			fcout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
