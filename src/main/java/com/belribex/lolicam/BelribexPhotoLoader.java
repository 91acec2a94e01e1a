package com.belribex.lolicam;

import android.content.Context;
import android.text.TextUtils;

import com.belribex.lolicam.entity.BelribexPhoto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the built-in stickers packed in the app's assets under "c" (beside the filters in "a",
 * the brushes in "b" and the templates in "d"), in the order of the number after "_" in their
 * names.
 */
public final class BelribexPhotoLoader {
    private static final String STICKER_DIR = "c";

    /**
     * Each ".wf" entry becomes a photo whose id is the text before the first "_" and whose path and
     * thumbnail are the asset path. A folder that can't be listed gives an empty list.
     */
    public static List<BelribexPhoto> loadBelribexPhotos(Context context) {
        List<BelribexPhoto> photos = new ArrayList<>();
        String[] names;
        try {
            names = context.getAssets().list(STICKER_DIR);
        } catch (IOException e) {
            return photos;
        }
        if (names == null || names.length == 0) {
            return photos;
        }
        Arrays.sort(names, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return Integer.compare(orderOf(first), orderOf(second));
            }
        });
        for (String name : names) {
            if (TextUtils.isEmpty(name) || !name.endsWith(".wf")) {
                continue;
            }
            String path = STICKER_DIR + "/" + name;
            BelribexPhoto photo = new BelribexPhoto();
            photo.setPhotoId(name.split("_")[0]);
            photo.setPhotoName(name);
            photo.setPhotoPath(path);
            photo.setThumb(path);
            photos.add(photo);
        }
        return photos;
    }

    /**
     * The number after the first "_", or Integer.MAX_VALUE (last) when there is none.
     */
    private static int orderOf(String name) {
        try {
            return Integer.parseInt(name.replace(".wf", "").split("_")[1]);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }
}
