package com.cyravan.csn.frg.music;

import com.cyravan.csn.frg.music.abs.AbstractPlaylistFromMenuItemFragment;

/**
 * Base of a category's playlists, loaded from its menu item, whose playing row follows the
 * service's updates.
 */
public abstract class OnReceiverUpdatePlaylistFromMenuItemFragment extends AbstractPlaylistFromMenuItemFragment {
}
