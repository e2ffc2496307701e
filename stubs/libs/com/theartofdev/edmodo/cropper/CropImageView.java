// Stand-in for the image cropper's CropImageView (com.theartofdev.edmodo.cropper): only the option enums the app passes.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines { ON }

    public enum CropShape { RECTANGLE, OVAL }

    /** Named as android.widget.ImageView.ScaleType, which the crop screen applies to its preview. */
    public enum ScaleType { FIT_CENTER }
}
