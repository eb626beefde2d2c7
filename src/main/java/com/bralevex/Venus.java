/*
 * Declares the Java side of the native library venusjni: static native entry points for audio
 * denoising, face detection and face landmarks, gesture recognition, segmentation, KCF tracking,
 * Mobilenet classification and body landmarks, plus mostly field-only classes that those calls
 * read or fill. Most features follow the same order of calls: a create or init call returns an int
 * handle, apply calls take that handle and either write into a caller-supplied result object or
 * return an array, and a destory call takes the same handle. The library is loaded once in the
 * static initializer. Log text reaches Java through one static listener field that private methods
 * set and invoke.
 */
package com.bralevex;

import android.content.res.AssetManager;

public class Venus {

  /****************** API ******************/
  public static final int Gesture_Unknow = 0;
  /**
   * The Gesture_* codes run 0 to 5 and then jump to 21, 22 and 31 to 33. They are a separate
   * numbering from the VN_GestureType_* codes below, where for example V is 2 rather than 1, so a
   * value from one set cannot be compared with the other.
   */
  public static final int Gesture_V = 1;
  public static final int Gesture_ThumbUp = 2;
  public static final int Gesture_OneHandHeart = 3;
  public static final int Gesture_Lift = 4;
  public static final int Gesture_TwoHandHeart = 5;
  public static final int Gesture_Palm = 21;
  public static final int Gesture_ZuoYi = 22;
  public static final int Gesture_PalmClose = 31;
  public static final int Gesture_PalmOpen = 32;
  public static final int Gesture_PalmTogether = 33;
  /**
   * Equals one past Gesture_TwoHandHeart (5), so it does not bound the codes from 21 upward.
   */
  public static final int Gesture_TYPE_MAX = 6;

  /**
   * One gesture result: a type code and a box given by x, y, width and height, all zero until
   * something fills them.
   */
  public static class VN_GestureFrameData {
    public int type = 0;
    public float x = 0;
    public float y = 0;
    public float width = 0;
    public float height = 0;
  };


  /**
   * Nothing in this class ties count to arr.length, so read both together as the native call left
   * them.
   */
  public static class VN_GestureFrameDataArr {
    public int count = 0;
    public VN_GestureFrameData[] arr = null;
  }


  public static class VN_BodyFrameData {
    public int type = 0;
    public float[] bodyPoints = null;
    public int bodyPointsCount = 0;
    public float[] bodyPointsScore = null;
  }

  public static class VN_BodyFrameDataArr {
    public VN_BodyFrameData[] bodyArr;
    public int bodyCount = 0;
  }

  /**
   * kcfBoxPoints starts null and stays null until a caller or native code assigns it.
   */
  public static class VN_KCFData {
    public float[] kcfBoxPoints;
  }

//face
  public static class VN_FaceFrameData {
    public float[] facePoints;
    public float[] faceScores;
    public float[] faceRect;
  }

  public static class VN_FaceFrameDataArr {
    public int faceCount;
    public VN_FaceFrameData[] faceItemArr;
  }

//hars
  public static class VN_PointF {
    public float x;
    public float y;
  } ;

  public static class VN_PointI {
    public int x;
    public int y;
  }

  public static class VN_RectHars {
    public int left;
    public int right;
    public int top;
    public int bottom;
  } ;

  public static class VN_Head {
    public VN_RectHars rect;
    public float pitch;
    public int ID;
    public VN_PointF[] points_array;
    public float[] visibility_array;
    public float score;
    public float yam;
    public float roll;
    public float eye_dist;
  } ;

  public static class VN_HARSFrameData {
    public int eyeball_center_points_count;
    public VN_PointF[] p_eyeball_center;
    public int eyeball_contour_points_count;
    public VN_PointF[] p_eyeball_contour;
    public int extra_face_points_count;
    public VN_PointF[] p_extra_face_points;
    public VN_Head head_pose;
    public long face_action;
    public float left_eyeball_score;
    public float right_eyeball_score;
  } ;

  public static class VN_HARSDataArr {
    public int faceCount;
    public VN_HARSFrameData[] faceItemArr;
  }


  /**
   * The defaults describe a 128 by 128 rectangle at the origin, which is what a caller gets for
   * any field left unset.
   */
  public static class VN_Rect {
    public float left = 0;
    public float top = 0;
    public float width = 128;
    public float height = 128;
  }


  /**
   * Declared as a non-static inner class, but it holds only compile-time constants, so callers
   * read them as Venus.VN_PixelFormat.VN_PIX_FMT_NV21 without any instance. The error code 13 sits
   * after the last format, 12.
   */
  public class VN_PixelFormat {
    public static final int VN_PIX_FMT_ERROR = 13;
    public static final int VN_PIX_FMT_UNKNOW = 0;
    public static final int VN_PIX_FMT_YUV420F = 1;
    public static final int VN_PIX_FMT_YUV420V = 2;
    public static final int VN_PIX_FMT_BGRA8888 = 3;
    public static final int VN_PIX_FMT_RGBA8888 = 4;
    public static final int VN_PIX_FMT_GRAY8 = 5;
    public static final int VN_PIX_FMT_NV12 = 6;
    public static final int VN_PIX_FMT_NV21 = 7;
    public static final int VN_PIX_FMT_BGR888 = 8;
    public static final int VN_PIX_FMT_RGB888 = 9;
    public static final int VN_PIX_FMT_GRAY32 = 10;
    public static final int VN_PIX_FMT_CHW_U8 = 11;        //BGR CHW
    public static final int VN_PIX_FMT_CHW_F32 = 12;       //BGR CHW    (RGB_F32 - m128) / s128
  }

  /**
   * Every value other than DEFAULT (0) and ERROR (-1) is a single distinct bit, from 1 up to 64.
   */
  public class VN_OrientationFormat {

    public static final int VN_ORIENT_FMT_ERROR = -1;
    public static final int VN_ORIENT_FMT_DEFAULT = 0;      //不旋转不改变
    public static final int VN_ORIENT_FMT_ROTATE_90L = 1;   //逆时针 旋转90
    public static final int VN_ORIENT_FMT_ROTATE_90R = 2;   //顺时针 旋转90
    public static final int VN_ORIENT_FMT_ROTATE_180 = 4;   //旋转180
    public static final int VN_ORIENT_FMT_FLIP_V = 8;
    public static final int VN_ORIENT_FMT_FLIP_H = 16;
    public static final int VN_ORIENT_FMT_ROTATE_360 = 32;
    public static final int VN_ORIENT_FMT_ROTATE_180L = 64;
  }

  /**
   * A non-static inner class: constructing it needs an enclosing Venus instance, as in venus.new
   * VN_MobilenetData(name).
   */
  public class VN_MobilenetData {
    public String name;
    public int probability;
    public long costTime;


    public VN_MobilenetData(String name, int probability) {
      this.name = name;
      this.probability = probability;
    }

    /**
     * Leaves probability at its default of 0.
     */
    public VN_MobilenetData(String name) {
      this.name = name;
    }

    public void updateData(String name, int probability) {
      this.name = name;
      this.probability = probability;
    }
  }

  public static class VN_SegmentCacheData {
    public long timestamp;
    public int bytes;
    public byte[] data;
  }

  public static class VNTransform {
    public float translateX = 0.f;
    public float translateY = 0.f;
    public float rotation = 0.f;
    public float scale = 1.f;
  }

  public static class VN_ImageData {
    public int width;
    public int height;
    public int channel;
    public byte[] data;
  }

  /****************** Log level ******************/
  public static final int VN_LogLevel_Verbose = -1;
  /**
   * The levels after Verbose are the distinct bits 1, 2, 4 and 8, while Verbose itself is -1.
   */
  public static final int VN_LogLevel_Info  = 1;
  public static final int VN_LogLevel_Warn  = 2;
  public static final int VN_LogLevel_Error = 4;
  public static final int VN_LogLevel_Debug = 8;

  /****************** Result ******************/
  public static final int VN_Result_Success      = 0;
  public static final int VN_Result_Failed       = 1;
  public static final int VN_Result_NotInit      = 2;
  public static final int VN_Result_InvalidInput = 3;

  /****************** Feature ******************/
  public static final int VN_GestureType_Unknow = 1;
  public static final int VN_GestureType_V = 2;
  public static final int VN_GestureType_ThumbUp = 3;
  public static final int VN_GestureType_OneHandHeart = 4;
  public static final int VN_GestureType_Spiderman = 5;
  public static final int VN_GestureType_Lift = 6;
  public static final int VN_GestureType_666 = 7;
  public static final int VN_GestureType_TwoHandHeart = 8;
  public static final int VN_GestureType_ZuoYi = 9;
  public static final int VN_GestureType_PalmOpen = 10;
  public static final int VN_GestureType_PalmTogether = 11;
  public static final int VN_GestureType_OK = 12;

  public static final int VN_INVALID_HANDLE = 0;


  static {
    // The static initializer runs once, when Venus is first initialized. A missing or unloadable
    // library is only printed, so the class still initializes, and the first native call then
    // throws UnsatisfiedLinkError.
    try {
      System.loadLibrary("venusjni");
    } catch (UnsatisfiedLinkError e) {
      e.printStackTrace();
    }
  }

  public static native float[] applyLorvenorDenoise(int handle,float [] in);

  public static native long getAddrOfApplyLorvenorDenoise();

  /**
   * There are two ways to initialise: from a plain path here, or through an AssetManager in the
   * next method, so the path is resolved inside the app's packaged assets.
   */
  public static native int initLorvenorDenoise(String assetPath);

  public static native int initLorvenorDenoiseAsset(AssetManager assetManager,String assetPath);

  public static native int destoryLorvenorDenoise(int handle);



  /****************** call JAVA log function from JNI ******************/
  private static VN_LogListener mLogListener;

  /**
   * Receives the text that logCallbackFunc forwards.
   */
  public interface VN_LogListener {
    public void logCallBackFunc(String text);
  }

  /**
   * Private, so no other Java class can install a listener; the section header marks this pair for
   * callers from native code. There is one static field, so a new listener replaces the old one
   * and null turns forwarding off.
   */
  private static void setLogListener(VN_LogListener logListener) {
    mLogListener = logListener;
  }

  private static void logCallbackFunc(String text) {
    // The null check makes log text a no-op when no listener is installed.
    if (mLogListener != null) {
      mLogListener.logCallBackFunc(text);
    }
  }

  /**
   * audio
   */
  public static native int initAudioDenoiseAsset(AssetManager assetManager,String assetPath);
  public static native int createAudio(String assetPath);
  public static native int initAudioDenoise(String assetPath);
  public static native float[] applyAudioDenoise(int handle,float [] in);

  public static native long getAddrOfApplyAudioDenoise();
  /**
   * Unlike applyAudioDenoise, which returns a float array, this takes caller arrays for input and
   * output and returns an int.
   */
  public static native int applyAudio(int handle, float []in, float []out);
  public static native int destoryAudioDenoise(int handle);
  public static native int destoryAudio(int handle);

  /**
   * face
   */
  public static native int createFaceDetection(String[] paths);

  /**
   * The signature carries no pixel buffer, only thread count, frame size and format; data is the
   * result holder.
   */
  public static native int applyFaceDetection(int handle, int numThread, int width, int height, int format, VN_FaceFrameDataArr data);

  public static native int destoryFaceDetection(int handle);

  //hars
  public static native int createHarsFace(String path);

  public static native int applyHarsFace(int handle, int width, int height, byte[] rgb888, int format, int option, VN_HARSDataArr data);

  public static native int destoryHarsFace(int handle);

  /**
   * gesture
   */
  /**
   * @param paths  gesture or gesturedetection
   */
  public static native int createGesture(String[] paths);

  public static native int destoryGesture(int handle);


  /**
   * Takes no pixel array. applyGestureCpu takes bgr888 and also moves timeStamp ahead of width, so
   * the argument order differs between the two.
   */
  public static native int
  applyGesture(int handle, int numThread, int width, int height, int format, long timeStamp, VN_GestureFrameDataArr data);

  public static native int
  applyGestureCpu(int handle, int numThread, long timeStamp, int width, int height, int format, byte[] bgr888,
                  VN_GestureFrameDataArr data);

  public static native int
  createGestureCpu(String[] paths);

  public static native int
  destoryGestureCpu(int handle);

  /**
   * segment
   */
  public static native int createSegment(String assetPath);

  public static native int createSegmentCpu(String assetPath);

  public static native int createStaticSegment(String assetPath);

  public static native int createSegmentCacheCpu(String AssetPath, String model);

  public static native int createSegmentCache(String AssetPath, String model);

  public static native int destorySegmentCpu(int handle);

  public static native int destoryStaticSegment(int handle);

  public static native int destorySegment(int handle);

  /**
   * Orientation comes before pixel format here, while applySegmentCache takes pixelFormat before
   * orientFormat; both are ints, so swapping them still compiles.
   */
  public static native int applySegmentCacheCpu(int handle, int width, int height, int orientFormat, int pixelFormat, int threadNum, byte[] in, VN_SegmentCacheData temporal, VN_ImageData out, VN_SegmentCacheData tmp);

  public static native int applySegmentCache(int handle, int width, int height, VN_SegmentCacheData in, int pixelFormat, int orientFormat, int threadNum, int option, VN_SegmentCacheData out);

  public static native int applySegment(int handle, int width, int height, int pixelFormat, int orientFormat, int threadNum, int option);

  public static native int applyStaticSegment(int handle, int width, int height, int pixelFormat, int orientFormat, int threadNum, int option);

  public static native int applySegmentCpu(int handle, byte[] rgb888, int width, int height, int orientFormat, byte[] out);

  /**
   * kcf
   */
  public static native int createKCF();

  public static native int destoryKCF(int handle);

  public static native int
  applyKCF(int handle, int width, int height, byte[] srcY, float[] initBox, int pixelFormat, int orientFormat
          , VN_KCFData data);

//mobilenet

  public static native int createMobilenet(String assetPath);

  public static native int destoryMobilenet(int handle);

  public static native int applyMobilenet(int handle, int width, int height, int pixelFormat, int orientFormat, int threadNum);

  //body

  public static native int createBodylandmarksEstimate(String AssetPath, String modell);

  public static native int createBodylandmarksEstimateCpu(String[] Modell);

  public static native int destoryBodylandmarksEstimate(int handle);

  public static native int destoryBodylandmarksEstimateCpu(int handle);

  public static native int applyBodylandmarksEstimate(int handle, int numthread, int w, int h, int fm, long timeStamp, VN_BodyFrameDataArr array);

  /**
   * Same reordering as the gesture pair: timeStamp comes before w, h and fm here, but after them
   * in applyBodylandmarksEstimate.
   */
  public static native int applyBodylandmarksEstimateCpu(int handle, int numthread, long timeStamp, int w, int h, int fm, byte[] bgr888, VN_BodyFrameDataArr array);

}
