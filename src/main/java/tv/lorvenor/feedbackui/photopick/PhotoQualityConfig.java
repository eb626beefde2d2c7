/*
 * Holds fixed picture-quality choices as parallel arrays, plus compression presets. Entry i of
 * QUALITY_NAMES and QUALITY_TIPS belongs to QUALITY_VALUES[i].
 */
package tv.lorvenor.feedbackui.photopick;

/**
 * 照片清晰度配置
 */
public class PhotoQualityConfig {

    public static final int[] QUALITY_VALUES = {0, 1};
    public static final String[] QUALITY_NAMES = {"标准", "高清"};
    public static final String[] QUALITY_TIPS = {
            "（流量消耗小，推荐使用）", "（质量高，建议在wifi下使用）"};


    public static class CompressConfig {
        public int width;
        public int height;
        public float scale;
        public int quality;

        public CompressConfig(int width, int height, float scale, int quality) {
            this.width = width;
            this.height = height;
            this.scale = scale;
            this.quality = quality;
        }

        /**
         * Each preset gives width, height, scale and quality in constructor order. For example,
         * PRESET_LOW is width 704, height 640, scale 0.5 and quality 80.
         */
        public static final CompressConfig PRESET_HIGH = new CompressConfig(1280, 1280, 0.7f, 80);
        public static final CompressConfig PRESET_MEDIUM = new CompressConfig(800, 800, 0.5f, 70);
        public static final CompressConfig PRESET_LOW = new CompressConfig(704, 640, 0.5f, 80);

    }

}
