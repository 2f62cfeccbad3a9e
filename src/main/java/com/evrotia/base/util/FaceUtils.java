/*
 * Builds the list of emoticon entries from the files in the app's "face" asset folder and hands
 * them out sorted. Each file gets a 1-based id from its position in the listing, its file name, a
 * "[/name]" code with ".png" stripped, and an order value from StringUtils.getFaceOrder.
 * getListFace re-sorts the same list in place on every call, highest order first.
 */
package com.evrotia.base.util;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.entity.Face;
import com.evrotia.base.entity.Group;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;

public class FaceUtils {
	private Group<Face> listFace;

	public FaceUtils() {
		if (listFace == null) {
			listFace = new Group<Face>();
			// If listing the assets throws IOException, the exception is ignored and the list
			// keeps whatever was added, possibly nothing.
			try {
				String[] files = XiehouApplication.mContext.getAssets().list(
						"face");
				for (int i = 0; i < files.length; i++) {
					Face face = new Face();
					face.setId(i + 1);
					face.setName(files[i]);
					// For example, "smile.png" gives the code "[/smile]".
					face.setUbb(new Formatter().format("[/%s]",
							files[i].replace(".png", "")).toString());
					face.setOrder(StringUtils.getFaceOrder(face.getName()));
					if (!listFace.contains(face)) {
						listFace.add(face);
					}
				}

			} catch (IOException e) {
			}
		}
	}

	public Group<Face> getListFace() {
		// 根据order排序
		Collections.sort(listFace, new Comparator<Face>() {
			@Override
			public int compare(Face first, Face next) {
				// Subtracting first from next sorts in descending order; e.g. orders 3 and 5 put
				// the order-5 face first.
				return next.getOrder() - first.getOrder();
			}
		});
		return listFace;
	}

}
