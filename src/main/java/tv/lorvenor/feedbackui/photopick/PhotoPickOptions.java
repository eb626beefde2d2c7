/*
 * Collects picker options into a private Bundle under fixed keys, and toBundle hands out a copy.
 * Options never set are simply absent from the bundle.
 */
package tv.lorvenor.feedbackui.photopick;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * 拿图参数
 */

public class PhotoPickOptions {

    private Bundle bundle;

    public PhotoPickOptions() {
        bundle = new Bundle();
    }

    /**
     * 多选时最多选择的图片数量
     *
     * @param amount
     */
    public void setPictureAmount(int amount) {
        bundle.putInt("params_picture_amount", amount);
    }

    /**
     * 图片最大尺寸
     *
     * @param size
     */
    public void setPictureMaxSize(int size) {
        bundle.putInt("params_picture_max_size", size);
    }

    /**
     * 选定完成按钮显示的文字
     *
     * @param completeButtonText
     */
    public void setCompleteButtonText(String completeButtonText) {
        bundle.putString("params_complete_button_text", completeButtonText);
    }

    /**
     * 已选择的uri
     *
     * @param selectedPaths
     */
    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        bundle.putStringArrayList("params_selected_paths", selectedPaths);
    }

    /**
     * 是否允许图片点击排序
     *
     * @param touchSort
     */
    public void setTouchSort(boolean touchSort) {
        bundle.putBoolean("params_touch_sort", touchSort);
    }

    /**
     * Returns a new Bundle built from the internal one, so setter calls made afterwards do not
     * change a bundle already handed out.
     */
    public Bundle toBundle() {
        return new Bundle(bundle);
    }
}
