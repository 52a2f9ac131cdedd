/*
 * Page type for the pager's third tab; all behaviour is inherited unchanged.
 */
package com.cyravan.csn.frg.album;

import com.cyravan.csn.frg.music.bxh.OnReceiverUpdatePlaylistFromArgumentsFragment;

public class RelativedPlaylisFragment extends
		OnReceiverUpdatePlaylistFromArgumentsFragment {
}
