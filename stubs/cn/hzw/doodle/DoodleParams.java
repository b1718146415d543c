// Stand-in for the doodle editor library's DoodleParams: the editor's settings, carried in the
// intent that starts DoodleActivity.
package cn.hzw.doodle;

import java.io.Serializable;

public class DoodleParams implements Serializable {
    /** Full screen, without title bar. */
    public boolean mIsFullScreen;
    /** The image to draw on. */
    public String mImagePath;
    /** The stroke width in image pixels. */
    public float mPaintUnitSize;
    /** The stroke colour, ARGB. */
    public int mPaintColor;
    public boolean mSupportScaleItem;
}
