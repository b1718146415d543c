// Stand-in for the AMR converter library: hands the conversion on to Debian's ffmpeg, which
// decodes AMR-NB and encodes MP3. ffmpeg has no SILK decoder, so a SILK file answers false.
package com.weicheng.amrconvert;

import android.content.Context;

import java.io.File;

public class AmrConvertUtils {

    /** Converts from into an mp3 at to; true when ffmpeg made the file. */
    public static boolean amr2Mp3(Context context, String from, String to) {
        File target = new File(to);
        try {
            Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y",
                    "-i", from, "-codec:a", "libmp3lame", to)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            if (process.waitFor() == 0 && target.length() > 0) {
                return true;
            }
        } catch (Exception e) {
            // No ffmpeg, or interrupted: the conversion failed.
        }
        target.delete();
        return false;
    }
}
