/*
 * Wraps a native liveness-detection engine that is reached through LFLivenessJNI. The constructor
 * copies three model files from the APK assets to disk, because the native side is given file
 * paths. createHandle then reads a license asset as text and passes it, together with those paths,
 * to the native layer. After that, a session runs as start, detect once per camera frame, end,
 * then the result getters, and finally destroy; each of these does nothing, returns a failure
 * value or throws when mJNI is null. The result of the last frame is kept in mLivenessResult for
 * getFaceRect, and the nested enums map constants to the integer codes the native calls use.
 */
package com.welvarex.liveness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;

public class LFLivenessSDK {

	/**
	 * Default license asset for createHandle(); it is read as text, not copied to disk.
	 */
	private static final String LICENSE_NAME = "SenseID_Liveness.lic";
	private static final String TRACK_MODEL_NAME = "track_2.1.1.model";
	private static final String LIVENESS_MODEL_NAME = "liveness_2.0_half.model";
	private static final String DETECTOR_MODEL_NAME = "detect_5.1.1.model";

	/**
	 * Returned by getSDKVersion without asking the native layer.
	 */
	private static final String SDK_VERSION = "4.4";

	/**
	 * Return codes of createHandle; -1 also comes back when the native call throws.
	 */
	public static final int LF_LIVENESS_INIT_SUCCESS = 0;
	public static final int LF_LIVENESS_INIT_FAIL_BIND_APPLICATION_ID = -14;
	public static final int LF_LIVENESS_INIT_FAIL_OUT_OF_DATE = -15;

	private Context mContext = null;

	private LFLivenessJNI mJNI = null;
	/**
	 * Result of the most recent frame from detect. It is null after a missed frame or after
	 * destroy, and getFaceRect reads it.
	 */
	public LFLivenessResult mLivenessResult = null;
	private static final String TAG = LFLivenessSDK.class.getSimpleName();

	public LFLivenessSDK(Context context) {
		mContext = context;

		// 部署模型文件到磁盘
		synchronized (this.getClass()) {
			copyModelIfNeed(TRACK_MODEL_NAME);
			copyModelIfNeed(LIVENESS_MODEL_NAME);
			copyModelIfNeed(DETECTOR_MODEL_NAME);
		}
	}

	/**
	 * Reads an asset as text with the platform default charset and ends every line with \n, e.g. a
	 * file with lines "a" and "b" becomes "a\nb\n". On an I/O error the text read so far is
	 * returned, which may be empty, instead of an error.
	 */
	private String getAssetResource(String licenseName) {

		StringBuilder stringBuilder = new StringBuilder();

		InputStream inputStream = null;

		InputStreamReader inputStreamReader = null;

		BufferedReader bufferedReader = null;

		try {
			inputStream = mContext.getResources().getAssets().open(licenseName);
			inputStreamReader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(inputStreamReader);

			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line).append("\n");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return stringBuilder.toString();
	}

	public int createHandle() {
		return createHandle(LICENSE_NAME);
	}

	public int createHandle(String licenseName) {

		// The paths are recomputed with the same getModelPath rule the constructor used, so they
		// point at the copied files as long as the storage choice has not changed between the two
		// calls.
		String trackModelPath = getModelPath(TRACK_MODEL_NAME);
		String livenessModelPath = getModelPath(LIVENESS_MODEL_NAME);
		String detectorModelPath = getModelPath(DETECTOR_MODEL_NAME);

		// Stays -1 if getInstance or createWrapperHandle throws; otherwise it holds the native
		// return value.
		int nRet = -1;
		String licenseStr = getAssetResource(licenseName);

		try {
			// mJNI is assigned before the handle is created, so it stays set even when
			// createWrapperHandle returns an error, and later methods will still call into it.
			mJNI = LFLivenessJNI.getInstance();
			nRet = mJNI.createWrapperHandle(licenseStr, detectorModelPath, trackModelPath, livenessModelPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nRet;
	}
	
	/**
	 * 部署assets下的模型到磁盘文件中
	 * 
	 * @param modelName
	 */
	private void copyModelIfNeed(String modelName) {
		// The result of getModelPath's storage test; it is null only when there is no context.
		String modelPath = getModelPath(modelName);

		if (modelPath == null)
			return;

		File modelFile = new File(modelPath);

		// Any existing copy is removed and the asset is written again, so a copy left by an
		// earlier install is replaced.
		if (modelFile.exists())
			modelFile.delete();

		try (InputStream inputStream = mContext.getApplicationContext().getAssets().open(modelName);
				OutputStream outputStream = new FileOutputStream(modelFile)) {
			// Copies in 4 KB chunks; read returns -1 at the end of the stream, which ends the
			// loop.
			byte buffer[] = new byte[4096];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
		} catch (IOException e) {
			// A partly written file is removed so that a truncated model is not left on disk.
			modelFile.delete();
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 获取模型文件路径，先检测外存，如果外存不可用，那么取内存
	 * 
	 * @param mFileName
	 * @return String
	 */
	@SuppressLint("NewApi")
	protected String getModelPath(String mFileName) {
		if (mContext == null) {
			return null;
		}
		File mFile = null;

		String modelPath = null;
		boolean isUseable = true;

		// App-specific external storage is tried first; getExternalFilesDir returns null when that
		// storage is unavailable.
		mFile = mContext.getApplicationContext().getExternalFilesDir(null);

		if (mFile != null) {

			modelPath = mFile.getAbsolutePath() + File.separator + mFileName;
			try {
				// Creating and then deleting a temp file tests that the directory is writable; if
				// it fails, the internal files directory is used instead.
				File temp = File.createTempFile("temp_", null, mFile);
				temp.delete();
			} catch (IOException e) {
				isUseable = false;
				e.printStackTrace();
				Log.e(TAG, "error msg: " + e.getMessage());
			}

		} else {
			isUseable = false;
		}

		if (!isUseable) {
			modelPath = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + mFileName;
		}
		return modelPath;
	}

	/**
	 * Releases the native instance and drops the last frame result; a second call does nothing
	 * because mJNI is null by then.
	 */
	public synchronized void destroy() {

		if (mJNI != null) {
			mJNI.destroyInstance();
			mLivenessResult = null;
		}

		mJNI = null;
	}

	/**
	 * Starts a session for a motion code from LFLivenessMotion. It returns true only when the
	 * native call returns 0, and false when there is no instance.
	 */
	public synchronized boolean start(int motion) {

		if (mJNI != null)
			return mJNI.cv_finance_wrapper_begin(motion) == 0;

		return false;
	}

	public synchronized LFStatus detect(byte[] image, int width, int height, int orientation, LFLivenessMotion motion) {

		// The status starts as DETECTING and not passed, and is overwritten from the native result
		// when one arrives.
		LFStatus status = new LFStatus();
		status.setDetectStatus(LFDetectStatus.DETECTING.getValue());
		status.setPassed(false);

		// The current time in seconds as a double, e.g. 1500 ms becomes 1.5.
		double timestamp = System.currentTimeMillis() / 1000.0;
		LFLivenessResult[] results = null;
		// width is passed twice, orientation in degrees is divided by 90 (e.g. 270 becomes 3), and
		// the motion is sent as its integer, e.g. NOD as 3.
		if (mJNI != null)
			results = mJNI.cv_finance_wrapper_input(image, 3, width, height, width, orientation / 90, motion.getValue(),
					0, 0, 0, timestamp);

		// Only the first element is used. A null or empty array, or a null first element, gives
		// TRACKING_MISSED (-8), not passed, and clears the stored result.
		if (results != null && results.length > 0 && results[0] != null) {

			mLivenessResult = results[0];

			if (mLivenessResult.message != 0) {
				status.setDetectStatus(mLivenessResult.message);
				status.setPassed(mLivenessResult.passed);
			} else {
				status.setDetectStatus(mLivenessResult.message);
				status.setPassed(mLivenessResult.passed);
			}

		} else {
			status.setDetectStatus(LFDetectStatus.TRACKING_MISSED.getValue());
			status.setPassed(false);
			mLivenessResult = null;
		}

		return status;
	}

	public LFRect getFaceRect() throws Exception {

		// Throws when detect holds no result for the last frame or the instance has been
		// destroyed.
		if (mLivenessResult == null || mJNI == null)
			throw new Exception("Face rect is null, can't return the rect info!");

		LFRect rect = new LFRect();
		rect.bottom = mLivenessResult.bottom;
		rect.left = mLivenessResult.left;
		rect.right = mLivenessResult.right;
		rect.top = mLivenessResult.top;

		return rect;
	}

	public synchronized void end() {

		// Ends the session begun by start; it does nothing without an instance.
		if (mJNI != null)
			mJNI.cv_finance_wrapper_end();
	}

	public synchronized byte[] getLivenessResult() throws Exception {
		try {
			if (mJNI != null) {
				return mJNI.cv_finance_wrapper_get_result();
			} else {
				throw new Exception("instance is null, can't get liveness result");
			}
		} catch (Exception e) {
			// The exception is rethrown with only its message, so callers get a plain Exception
			// without the original type or stack trace.
			throw new Exception(e.getMessage());
		}
	}

	public synchronized LFLivenessImageResult[] getImageResult() throws Exception {
		try {
			if (mJNI != null) {
				return mJNI.cv_finance_wrapper_get_images(0, 0);
			} else {
				throw new Exception("instance is null, can't get image result");
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	public synchronized byte[] getVideoResult() throws Exception {
		try {
			if (mJNI != null) {
				return mJNI.cv_finance_wrapper_get_video();
			} else {
				throw new Exception("instance is null, can't get video result");
			}
		} catch (Exception e) {
			Log.e(TAG, "getVideoResult: " + e.getMessage());
			throw new Exception(e.getMessage());
		}
	}

	public synchronized void setStaticInfo(int type, String info) throws Exception {
		if (mJNI != null) {
			// A non-zero native code becomes an exception that carries the code. With no instance
			// the call does nothing and raises no error; type comes from LFWrapperStaticInfo.
			int ret = mJNI.cv_finance_wrapper_set_static_info(type, info);
			if (ret != 0) {
				throw new Exception("Calling cv_finance_wrapper_set_static_info() method failed! ResultCode = " + ret);
			}
		}
	}

	public synchronized void addSequentialInfo(int type, String info) throws Exception {
		if (mJNI != null) {
			// Same pattern as setStaticInfo; type comes from LFWrapperSequentialInfo.
			int ret = mJNI.cv_finance_wrapper_add_sequential_info(type, info);
			if (ret != 0) {
				throw new Exception(
						"Calling cv_finance_wrapper_add_sequential_info() method failed! ResultCode = " + ret);
			}
		}
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public class LFRect {

		public float left = 0;
		public float top = 0;
		public float right = 0;
		public float bottom = 0;
	}

	/**
	 * Per-frame output filled by the native layer. detect copies message and passed into LFStatus,
	 * and getFaceRect copies the four box edges.
	 */
	public class LFLivenessResult {

		public float left = 0;
		public float top = 0;
		public float right = 0;
		public float bottom = 0;
		public float score = 0;
		/**
		 * Preallocated with room for 42 values.
		 */
		public float[] points_array = new float[42];
		public int points_count = 0;
		public int yaw = 0;
		public int pitch = 0;
		public int roll = 0;
		public int eye_dist = 0;
		public int ID = 0;
		public boolean passed = false;
		public int message = 0;
		public int trackStatus = 0;
	}
	
	public class LFLivenessImageResult implements Serializable
	{
		public byte[] image = null;
		public int length =0;
		public int motion = 0;
	}
	

	/**
	 * Static, unlike the result classes, so it can be created without an SDK instance; detect
	 * builds a new one for every frame.
	 */
	public static class LFStatus {

		private boolean passed;
		private int detectStatus;

		public boolean isPassed() {
			return passed;
		}

		public void setPassed(boolean passed) {
			this.passed = passed;
		}

		public int getDetectStatus() {
			return detectStatus;
		}

		public void setDetectStatus(int detectStatus) {
			this.detectStatus = detectStatus;
		}
	}

	public enum LFDetectInfo {

		DETECTINFO(null);

		private LFLivenessResult mValue = null;

		private LFDetectInfo(final LFLivenessResult value) {
			mValue = value;
		}

		public LFLivenessResult getValue() {
			return this.mValue;
		}
	}

	public enum LFLivenessMotion {

		/**
		 * Integer codes passed to start and detect; NONE is -1.
		 */
		NONE(-1), BLINK(0), MOUTH(1), YAW(2), NOD(3);

		private int mValue = -1;

		private LFLivenessMotion(final int value) {
			mValue = value;
		}

		public int getValue() {
			return this.mValue;
		}
	}

	public enum LFWrapperSequentialInfo {

		ACCLERATION(0), ROTATION_RATE(1), GRAVITY(2), MAGNETIC_FIELD(3);

		private int mValue = -1;

		private LFWrapperSequentialInfo(final int value) {
			mValue = value;
		}

		public int getValue() {
			return this.mValue;
		}
	}

	public enum LFLivenessComplexity {

		/**
		 * The values are multiples of 256: 0, 256, 512 and 768.
		 */
		WRAPPER_COMPLEXITY_EASY("easy", 0), WRAPPER_COMPLEXITY_NORMAL("normal", 256),
		WRAPPER_COMPLEXITY_HARD("hard", 512), WRAPPER_COMPLEXITY_HELL("hell", 768);

		private int mValue = -1;
		private String mString = null;

		LFLivenessComplexity(final String label, final int value) {
			mValue = value;
			mString = label;
		}

		public int getValue() {
			return this.mValue;
		}
		
		/**
		 * Matches the label, not the number, ignoring case, e.g. "HARD" gives
		 * WRAPPER_COMPLEXITY_HARD. An unknown or null label falls back to
		 * WRAPPER_COMPLEXITY_NORMAL.
		 */
		public static LFLivenessComplexity getComplexityByValue(String value) {
			LFLivenessComplexity[] complexities = LFLivenessComplexity.values();
			for (LFLivenessComplexity complexity : complexities) {
				if (complexity.mString.equalsIgnoreCase(value)) {
					return complexity;
				}
			}
			
			return WRAPPER_COMPLEXITY_NORMAL;
		}
	}

	public enum LFLivenessOutputType {

		WRAPPER_OUTPUT_TYPE_SINGLE_IMAGE("singleImg",0), WRAPPER_OUTPUT_TYPE_MULTI_IMAGE("multiImg",1),
		WRAPPER_OUTPUT_TYPE_LOW_QUALITY_VIDEO("video",2), WRAPPER_OUTPUT_TYPE_HIGH_QUALITY_VIDEO("fullVideo",3);

		private int mValue = -1;
		private final String mString;

		LFLivenessOutputType(final String label, final int value) {
			mValue = value;
			mString = label;
		}

		public int getValue() {
			return this.mValue;
		}
		
		/**
		 * Matches the label ignoring case, e.g. "video" gives the low-quality video type and
		 * "fullVideo" the high-quality one. Any other value, null included, gives
		 * WRAPPER_OUTPUT_TYPE_MULTI_IMAGE.
		 */
		public static LFLivenessOutputType getOutputTypeByValue(String value) {

			LFLivenessOutputType[] outputTypes = LFLivenessOutputType.values();
			for (LFLivenessOutputType outputType : outputTypes) {
				if (outputType.mString.equalsIgnoreCase(value))
				{
					return outputType;
				}
			}

			return WRAPPER_OUTPUT_TYPE_MULTI_IMAGE;
		}
	}

	public enum LFWrapperStaticInfo {

		/**
		 * Type codes for setStaticInfo, numbered 0 to 7 in declaration order.
		 */
		DEVICE(0), OS(1), SDK_VERSION(2), SYS_VERSION(3), ROOT(4), IDFA(5), CONTROL_SEQ(6), CUSTOMER(7);

		private int mValue = -1;

		private LFWrapperStaticInfo(final int value) {
			mValue = value;
		}

		public int getValue() {
			return this.mValue;
		}
	}

	public enum LFDetectStatus {

		/**
		 * detect stores these in LFStatus: DETECTING is the starting value and TRACKING_MISSED
		 * marks a frame with no result. Other status values come straight from the native message
		 * field.
		 */
		PASSED(0), DETECTING(-1), INTERNAL_ERROR(-2), TRACKING_MISSED(-8);

		private int mValue = -1;

		private LFDetectStatus(final int value) {
			mValue = value;
		}

		public int getValue() {
			return this.mValue;
		}
	}

	public enum LFTrackStatus {

		/**
		 * Codes -10 to -12 for a face out of bounds, too far and too close, and 0 for passed.
		 */
		PASSED(0), FACE_OUTOF_BOUND(-10), FACE_TOO_FAR(-11), FACE_TOO_CLOSE(-12);

		private int mValue = -1;

		private LFTrackStatus(final int value) {
			mValue = value;
		}

		public int getValue() {
			return this.mValue;
		}
	}
}
