/*
 * Converts between lists of attachment or image paths and single delimited strings for storage.
 * Comma-joined path strings keep empty slots as "*": setPathList writes them, getPathList turns
 * them back into empty strings so positions line up again, and obtainBitmapPaths drops them to
 * keep only real paths. A separate pair joins and splits semicolon-separated lists. Null or empty
 * input always yields an empty string or an empty, modifiable list.
 */
package invoice.alsfox.invoicefromphone.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    /**
     * 根据字符串获取List，"*" 表示空路径
     */
    public static List<String> getPathList(String paths) {
        Log.i("XXX", "paths: " + paths);
        List<String> imagePathList = new ArrayList<>();
        // String.split drops trailing empty pieces, so "a,b," gives two entries while "a,,b" keeps
        // an empty middle entry.
        if (paths != null && !TextUtils.isEmpty(paths)) {
            String[] split = paths.split(",");
            for (String imagePath : split) {
                // Restores empty slots, e.g. "a,*,b" becomes ["a", "", "b"], so index 1 stays an
                // empty position.
                if (imagePath.equals("*")) {
                    imagePathList.add("");
                } else {
                    imagePathList.add(imagePath);
                }
            }
            return imagePathList;
        } else {
            return imagePathList;
        }
    }

    /**
     * 将路径列表用逗号组合成一个字符串，空路径记为 "*"
     */
    public static String setPathList(List<String> attachmentUrlList) {
        if (attachmentUrlList != null && attachmentUrlList.size() > 0) {
            String pathResult = "";
            for (String attachmentUrl : attachmentUrlList) {
                // The comma goes in only once text exists; because every entry appends something
                // (a path or "*"), each later entry gets exactly one separator.
                if (!TextUtils.isEmpty(pathResult)) {
                    pathResult += ",";
                }
                // Writing "*" for null or empty keeps the slot visible, e.g. [null, "x"] becomes
                // "*,x", which getPathList reads back as ["", "x"].
                if (attachmentUrl == null || attachmentUrl.equals("")) {
                    pathResult += "*";
                } else {
                    pathResult += attachmentUrl;
                }
            }
            Log.i("XXX", "paths: " + pathResult);
            return pathResult;
        }
        return "";
    }

    /**
     * 根据列表得到字符串（以分号分隔）
     */
    public static String obtainStrByList(List<String> viewList) {
        String imgList = "";
        if (viewList != null && viewList.size() > 0) {
            for (String item : viewList) {
                // The separator depends on imgList already holding text, so leading empty items
                // add nothing to the result.
                if (!TextUtils.isEmpty(imgList)) {
                    imgList += ";";
                }
                imgList += item;
            }
        }
        return imgList;
    }

    /**
     * 根据分号分隔的字符串获取List
     */
    public static List<String> obtainListByStr(String viewListStr) {
        List<String> viewList = new ArrayList<>();
        if (viewListStr != null && !TextUtils.isEmpty(viewListStr)) {
            String[] split = viewListStr.split(";");
            for (String imagePath : split) {
                // Empty pieces are skipped, so "a;;b" yields ["a", "b"].
                if (!TextUtils.isEmpty(imagePath)) {
                    viewList.add(imagePath);
                }
            }
        }
        return viewList;
    }

    public static List<String> obtainBitmapPaths(String paths) {
        Log.i("XXX", "paths: " + paths);
        List<String> imagePathList = new ArrayList<>();
        if (paths != null && !TextUtils.isEmpty(paths)) {
            String[] split = paths.split(",");
            for (String imagePath : split) {
                // Unlike getPathList, empty and "*" slots are removed, so "a,*,b" yields ["a",
                // "b"] and list positions no longer match the stored slots.
                if (!TextUtils.isEmpty(imagePath) && !imagePath.equals("*")) {
                    imagePathList.add(imagePath);
                }
            }
            return imagePathList;
        } else {
            return imagePathList;
        }
    }
}
