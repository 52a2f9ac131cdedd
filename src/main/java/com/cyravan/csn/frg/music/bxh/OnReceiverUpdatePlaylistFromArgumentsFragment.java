package com.cyravan.csn.frg.music.bxh;

import com.cyravan.csn.frg.music.abs.AbstractPlaylistFromArgumentsFragment;

/**
 * A playlist handed in by the arguments, whose playing row follows the service's updates.
 */
public class OnReceiverUpdatePlaylistFromArgumentsFragment extends AbstractPlaylistFromArgumentsFragment {
}
