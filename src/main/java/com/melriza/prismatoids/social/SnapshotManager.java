/*
 * Static holder for a platform bridge and a snapshot listener. The sign-in check, link sharing and
 * screen logging all cast the bridge to the imported helper type. While no bridge is set, the
 * sign-in check returns false and the other two do nothing.
 */
package com.melriza.prismatoids.social;

import com.melriza.prismatoids.android.FacebookHelper;

public class SnapshotManager {

	private static SnapshotListener snapshotListener;

	private static ServicesBridge bridge;

	public static void setBridge(ServicesBridge bridge) {
		SnapshotManager.bridge = bridge;
	}

	public static boolean isSignedIn() {
		// The cast needs the bridge to be the helper type; any other ServicesBridge throws
		// ClassCastException here.
		return bridge != null && ((FacebookHelper)bridge).isLoggedIn();
	}

	public static boolean hasBridge() {
		return bridge != null;
	}

	public static SnapshotListener getSnapshotListener() {
		return snapshotListener;
	}

	public static void setSnapshotListener(SnapshotListener snapshotListener) {
		SnapshotManager.snapshotListener = snapshotListener;
	}

	public static void shareLink(String title, String url){
        if(bridge!=null)
            ((FacebookHelper)bridge).shareLink(title, url);
    }

    public static void logScreen(String name) {
		if(bridge!=null)
            ((FacebookHelper)bridge).logEvent(name);
    }

	public interface SnapshotListener {

		void onSnapshotData(byte[] bytes);

		void onSnapshotMeta(SnapshotMeta snapshotMeta);

	}

	/**
	 * Given the account name and the local and server save bytes, an implementation returns the
	 * merged save bytes.
	 */
	public interface SnapshotMeta {

		byte[] mergeSaves(String gplusAccount, byte[] localData, byte[] serverData);

	}
}
