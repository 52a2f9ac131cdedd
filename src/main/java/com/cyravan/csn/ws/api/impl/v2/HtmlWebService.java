/*
 * Scrapes HTML pages of a music-sharing site into the parcelable objects the app's WebService
 * interface returns. Each scraper fetches a page through getDocument, which downloads with
 * HttpUtils.get and parses with Jsoup, then walks fixed CSS paths and child positions to fill
 * MusicParcelable, AlbumParcelable, MediaCategory or QualityParcelable objects. Several interface
 * methods only delegate to these scrapers, and the rest throw UnsupportedOperationException.
 * getQualityResponse pairs getQualities with tryLogin, reading the download page again after a
 * successful login. The layout assumptions are strict: a missing element usually surfaces as an
 * exception from the caller's point of view.
 */
package com.cyravan.csn.ws.api.impl.v2;

import android.content.Context;

import com.cyravan.csn.http.lib.HttpUtils;
import com.cyravan.csn.parcelable.AlbumParcelable;
import com.cyravan.csn.parcelable.MediaCategory;
import com.cyravan.csn.parcelable.MusicInformationParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.parcelable.QualityParcelable;
import com.cyravan.csn.utils.Contant;
import com.cyravan.csn.utils.UserProvider;
import com.cyravan.csn.ws.QualityResponse;
import com.cyravan.csn.ws.api.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlWebService implements WebService {

    /**
     * The one shared instance; the class keeps no other fields, so sharing it carries no per-call
     * state.
     */
    private static HtmlWebService instance;

    public static HtmlWebService getInstance() {
        // Created on the first call and reused by every later call.
        if (instance == null) {
            instance = new HtmlWebService();
        }
        return instance;
    }

    @Override
    public ArrayList<MusicParcelable> getMusicParcelable(Context context, String link) throws Exception {
        return getPlaylist(context, link);
    }

    @Override
    public ArrayList<MusicParcelable> getNewestSharingMusicParcelable(Context context, String newSharingLink) throws Exception {
        // Both "newest" lists use the same table parser, so they differ only in the URL passed in.
        return getNewestPlaylist(context, newSharingLink);
    }

    @Override
    public ArrayList<MusicParcelable> getNewestDownloadPlaylist(Context context, String newestDownloadLink) throws Exception {
        return getNewestPlaylist(context, newestDownloadLink);
    }

    @Override
    public ArrayList<AlbumParcelable> getAlbumParcelables(Context context, String albumLink) throws Exception {
        return getAlbums(context, albumLink);
    }

    @Override
    public MusicInformationParcelable getMusicInformationParcelable(Context context, String link) throws Exception {
        // This and the other UnsupportedOperationException methods are not served by this
        // implementation, and any call to them throws.
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public ArrayList<QualityParcelable> getQualitiesParcelable(Context context, String downloadLink) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getMusicInformationHTML(Context context, String link) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, ArrayList<MusicParcelable>> getAlbumDetails(Context context, String link) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<MusicParcelable> search(Context context, String url) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<MusicParcelable> search(Context context, String query, String mode, String order, String cat, int page)
            throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<AlbumParcelable> searchAlbum(Context context, String url) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrayList<MediaCategory> getBXHParcelable(Context context, String link) throws Exception {
        return getHotMedia(context, link);
    }

    /**
     * Each matching table becomes one MediaCategory, in page order. A table holding any
     * div.videoinfo goes to the video parser and all others go to the music parser. Both parsers
     * use the first row as the category title. When the selector matches nothing, the result is an
     * empty list.
     */
    public ArrayList<MediaCategory> getHotMedia(Context context, String link) throws Exception {
        ArrayList<MediaCategory> result = new ArrayList<MediaCategory>();
        Document doc = getDocument(context, link);
        Elements mediaParentDiv = doc
                .select("html body div.mu-wrapper div.mu-main div.m-left div.l-baihat div.l-diemcao div.hotman1 div.pad1 div.bh-dc table.page-dsms tbody tr td div.bod table.tbtable");
        for (int i = 0; i < mediaParentDiv.size(); i++) {
            if (mediaParentDiv.get(i).select("div.videoinfo").size() > 0) {
                result.add(parseHotVideoBlock(mediaParentDiv.get(i).select("tr")));
            } else {
                result.add(parseHotMusicBlock(mediaParentDiv.get(i).select("tr")));
            }
        }
        return result;
    }

    @Override
    public QualityResponse getQualityResponse(Context context, String downloadLink) throws Exception {
        // Any failure in fetching, parsing or logging in is caught and printed, and null is
        // returned, so callers must check for null even though the method also declares Exception.
        try {
            QualityResponse response = new QualityResponse();
            response.setCanLogin(true);
            ArrayList<QualityParcelable> qualities = getQualities(context, downloadLink);
            ArrayList<QualityParcelable> noLoginQualities = new ArrayList<QualityParcelable>();
            // Links flagged by isLoginLink mark the page as needing login, and all other links are
            // kept as the fallback list.
            boolean needLogin = false;
            for (QualityParcelable quality : qualities) {
                if (quality.isLoginLink()) {
                    needLogin = true;
                } else {
                    noLoginQualities.add(quality);
                }
            }
            if (needLogin) {
                // Index 0 is passed as the user name and index 1 as the password.
                String[] username = UserProvider.getUserLogin();
                // Up to ten attempts with the same credentials. On the first success the page is
                // scraped again and that full list is returned with canLogin still true. If all
                // ten fail, canLogin is false and only the links that need no login are returned.
                for (int i = 0; i < 10; i++) {
                    if (tryLogin(context, username[0], username[1])) {
                        response.setQualities(getQualities(context, downloadLink));
                        return response;
                    }
                }
                response.setCanLogin(false);
                response.setQualities(noLoginQualities);
            } else {
                response.setQualities(qualities);
            }
            return response;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String login(Context context, String username, String password) throws Exception {
        throw new UnsupportedOperationException();
    }

    public ArrayList<QualityParcelable> getQualities(Context context, String downloadLink) throws Exception {
        ArrayList<QualityParcelable> result = new ArrayList<QualityParcelable>();
        Document doc = getDocument(context, downloadLink);
        // When the page has no #downloadlink block, the first anchor under the fixed layout path
        // is followed, and #downloadlink is read from that second page instead.
        Element downloadLinkDiv = doc.getElementById("downloadlink");
        if (downloadLinkDiv == null) {
            System.out.println("Can not forward to download page ");
            String redirectLink = doc
                    .select("html body div.mu-wrapper div.mu-main div.m-left div.left-cm div.hotman div.pad div.h-main div.pl_center div.pl-cl div div a")
                    .first().attr("href");
            downloadLinkDiv = getDocument(context, redirectLink).getElementById("downloadlink");
        }
        // Every anchor in the block with a non-empty href becomes one quality. The id is the
        // anchor's index among all anchors, so skipped ones leave gaps: hrefs "", "x", "y" give
        // ids 1 and 2.
        Elements elements = downloadLinkDiv.getElementsByTag("a");
        for (int i = 0; i < elements.size(); i++) {
            Element span = elements.get(i);
            String link = span.attr("href");
            if (!"".equals(link)) {
                // Encoded spaces are turned back into literal spaces before the link is stored.
                link = link.replace("%20", " ");
                try {
                    QualityParcelable cacheLink = new QualityParcelable();
                    cacheLink.setId(i);
                    // In the usual markup, the first child element's own text is the quality, and
                    // the text node right after that element is the size.
                    cacheLink.setQuality(span.child(0).ownText().trim());
                    cacheLink.setLink(link);
                    cacheLink.setSize(span.child(0).nextSibling().toString().trim());
                    result.add(cacheLink);
                } catch (Exception e) {
                    // Fallback for anchors without the expected child element. The anchor text,
                    // with the "Mobile Download:" prefix removed, is split on single spaces.
                    // Tokens "A B C D" give quality "B" and size "C D", and fewer than four tokens
                    // throws out of the method.
                    System.out.println("Fixed code getQualities is null download link");
                    String text = elements.get(i).text();
                    text = text.replace("Mobile Download:", "").trim();
                    String[] words = text.split(" ");
                    QualityParcelable cacheLink = new QualityParcelable();
                    cacheLink.setId(i);
                    cacheLink.setQuality(words[1]);
                    cacheLink.setLink(link);
                    cacheLink.setSize(words[2] + " " + words[3]);
                    result.add(cacheLink);
                }
            }
        }
        return result;
    }

    /**
     * Reads rows from the first .h-main4 under .page-dsms. In each .list-r row, the first child of
     * the second child is the song anchor. Its title attribute is split on "-": "Song - Artist"
     * gives title "Song" and singer "Artist", "A-B - C" gives "A" and "B", and a title with no
     * dash gets singer "N/A". Duration and quality come from the first and second children of the
     * fourth child.
     */
    public ArrayList<MusicParcelable> getPlaylist(Context context, String link) throws Exception {
        ArrayList<MusicParcelable> result = new ArrayList<MusicParcelable>();
        Elements elements = getDocument(context, link).select(".page-dsms .h-main4").first().select(".list-r");
        for (int i = 0; i < elements.size(); i++) {
            Element div = elements.get(i);
            Element a = div.child(1).child(0);
            String[] titles = a.attr("title").replace("\n", "").split("-");
            MusicParcelable music = new MusicParcelable();
            music.setId(i);
            music.setLink(a.attr("href"));
            music.setTitle(titles[0].trim());
            try {
                music.setSinger(titles[1].trim());
            } catch (Exception e) {
                music.setSinger("N/A");
            }
            music.setDuration(div.child(3).child(0).ownText());
            music.setQuality(div.child(3).child(1).text());
            result.add(music);
            System.gc();
        }
        return result;
    }

    /**
     * Row 0 holds the category title. Each later row yields one song from its first div.musicinfo,
     * so ids start at 1. The singer is the musicinfo div's own text, outside its child elements.
     */
    private MediaCategory parseHotMusicBlock(Elements trTags) {
        MediaCategory mediaCat = new MediaCategory();
        mediaCat.setType("audio");
        mediaCat.setTitle(trTags.get(0).text());
        for (int i = 1; i < trTags.size(); i++) {
            Element divMusicinfo = trTags.get(i).select("div.musicinfo").first();
            MusicParcelable music = new MusicParcelable();
            music.setId(i);
            music.setTitle(divMusicinfo.child(1).attr("title"));
            music.setLink(divMusicinfo.child(1).attr("href"));
            music.setSinger(divMusicinfo.ownText());
            music.setDuration(divMusicinfo.child(0).child(0).ownText());
            // If the duration element has no second child element, the quality is taken from its
            // third child node, stored as the raw node string.
            try {
                music.setQuality(divMusicinfo.child(0).child(0).child(1).ownText());
            } catch (Exception e) {
                music.setQuality(divMusicinfo.child(0).child(0).childNode(2).toString());
            }
            mediaCat.add(music);
        }
        return mediaCat;
    }

    /**
     * Same row layout as the music block, but the anchor sits inside nested div.gensmall elements.
     * The duration is read from the element right after the anchor and the thumbnail from the img
     * inside it. Every item is also typed "video".
     */
    private MediaCategory parseHotVideoBlock(Elements trTags) {
        MediaCategory mediaCat = new MediaCategory();
        mediaCat.setType("video");
        mediaCat.setTitle(trTags.get(0).text());
        for (int i = 1; i < trTags.size(); i++) {
            Element aTag = trTags.get(i).select("div.gensmall div.gensmall a").first();
            String[] titles = aTag.attr("title").split("-");
            MusicParcelable video = new MusicParcelable();
            video.setId(i);
            video.setTitle(titles[0].trim());
            video.setType("video");
            try {
                video.setSinger(titles[1].trim());
            } catch (Exception e) {
                video.setSinger("N/A");
            }
            video.setLink(aTag.attr("href"));
            video.setDuration(aTag.nextElementSibling().text());
            video.setThumbLink(aTag.select("img").first().attr("src"));
            mediaCat.add(video);
        }
        return mediaCat;
    }

    /**
     * Builds one category from a single h-main3 block. The title comes from .cattitle in the top
     * bar, and the items come from each div.list-1 in the centre, with ids starting at 0. The
     * title attribute is split on "-" the same way as in getPlaylist.
     */
    private MediaCategory parsePlaylist(Element divCenter) {
        MediaCategory mediaCat = new MediaCategory();
        try {
            mediaCat.setTitle(divCenter.select("div.h-top .cattitle").text());
        } catch (Exception e) {
            mediaCat.setTitle(divCenter.select("div.h-top ").text());
        }
        Elements divVideos = divCenter.select("div.h-center div.list-1");
        for (int i = 0; i < divVideos.size(); i++) {
            Element divVideo = divVideos.get(i);
            Element aTag = divVideo.select("div.img-l a").first();
            String[] titles = aTag.attr("title").split("-");
            MusicParcelable video = new MusicParcelable();
            video.setType("video");
            video.setId(i);
            video.setTitle(titles[0].trim());
            try {
                video.setSinger(titles[1].trim());
            } catch (Exception e) {
                video.setSinger("N/A");
            }
            video.setLink(aTag.attr("href"));
            video.setDuration(aTag.nextElementSibling().text());
            video.setThumbLink(aTag.select("img").first().attr("src"));
            // The quality is the combined text of every nested span matched in that item's ext
            // area.
            video.setQuality(divVideo.select("div.ma-text div.ext span span").text());
            mediaCat.add(video);
        }
        return mediaCat;
    }

    @Override
    public ArrayList<MediaCategory> getVideoClips(Context context, String originalLink) throws Exception {
        ArrayList<MediaCategory> result = new ArrayList<MediaCategory>();
        Document doc = getDocument(context, originalLink);
        Elements divMain = doc.select("table.page-dsms tbody tr td div.h-main3");
        for (int i = 0; i < divMain.size(); i++) {
            result.add(parsePlaylist(divMain.get(i)));
        }
        return result;
    }

    public ArrayList<MusicParcelable> getNewestPlaylist(Context context, String link) throws Exception {
        ArrayList<MusicParcelable> result = new ArrayList<MusicParcelable>();
        // Only the first .tbtable is read, and row 0 is treated as a header, so ids start at 1.
        Elements trs = getDocument(context, link).select(".page-dsms .tbtable").first().getElementsByTag("tr");
        MusicParcelable music;
        Element tr;
        for (int i = 1; i < trs.size(); i++) {
            music = new MusicParcelable();
            music.setId(i);
            tr = trs.get(i);
            Element tagA = tr.select(".musictitle").first();
            // The href is read as written and prefixed with the site root, so the stored link is
            // absolute only if the page gives root-relative paths.
            music.setLink("http://chiasenhac.com/" + tagA.attr("href"));
            music.setTitle(tagA.text());
            music.setSinger(tagA.parent().ownText());
            Element tagSpan = tr.select(".gensmall").first();
            // The duration is the first child node of the first .gensmall span, kept as its raw
            // string. The quality is the own text of the second child element, or the second child
            // node when there is no such element.
            music.setDuration(tagSpan.childNode(0).toString());
            try {
                music.setQuality(tagSpan.child(1).ownText());
            } catch (Exception e) {
                music.setQuality(tagSpan.childNode(1).toString());
            }
            result.add(music);
        }
        return result;
    }

    /**
     * Collects albums from every table.tbtable. The names set holds album links already seen
     * across all tables, so a repeated link keeps only its first entry. Span k is paired with
     * musictitle anchor k, and the id is that per-table k, so ids restart in each table and can
     * repeat.
     */
    public ArrayList<AlbumParcelable> getAlbums(Context context, String link) throws Exception {
        Set<String> names = new HashSet<String>();
        ArrayList<AlbumParcelable> albums = new ArrayList<AlbumParcelable>();
        AlbumParcelable album;
        Element table, a;
        Elements tables = getDocument(context, link).select("table.tbtable");
        for (int i = 0; i < tables.size(); i++) {
            table = tables.get(i);
            Elements spans = table.select("span.genmed"), musictitles = table.select("a.musictitle");
            for (int k = 0; k < spans.size(); k++) {
                a = spans.get(k).child(0);
                if (!names.contains(a.attr("href"))) {
                    album = new AlbumParcelable();
                    album.setId(k);
                    album.setLink(a.attr("href"));
                    album.setCoverLink(a.child(0).attr("src"));
                    a = musictitles.get(k);
                    album.setName(a.ownText());
                    // The singer is the text node after the element that follows the title anchor.
                    // The quality is the own text of the third element sibling after the anchor.
                    album.setSinger(a.nextElementSibling().nextSibling().toString());
                    album.setQuality(a.nextElementSibling().nextElementSibling().nextElementSibling().ownText());
                    albums.add(album);
                    names.add(album.getLink());
                }
            }
        }
        return albums;
    }

    /**
     * Each anchor becomes one track, with the singer taken from the text of the following element.
     */
    private ArrayList<MusicParcelable> parseAlbumOtherPlaylist(Elements elements) {
        ArrayList<MusicParcelable> playlist = new ArrayList<MusicParcelable>();
        for (int i = 0; i < elements.size(); i++) {
            Element a = elements.get(i);
            MusicParcelable music = new MusicParcelable();
            music.setId(i);
            music.setTitle(a.text());
            music.setLink(a.attr("href"));
            music.setSinger(a.nextElementSibling().text());
            playlist.add(music);
        }
        return playlist;
    }

    /**
     * Same as the list parser above, except the singer is the raw string of the next node, which
     * may be a text node or an element's markup.
     */
    private ArrayList<MusicParcelable> parseAlbumPlaylist(Elements elements) {
        ArrayList<MusicParcelable> playlist = new ArrayList<MusicParcelable>();
        for (int i = 0; i < elements.size(); i++) {
            Element a = elements.get(i);
            MusicParcelable music = new MusicParcelable();
            music.setId(i);
            music.setTitle(a.text());
            music.setLink(a.attr("href"));
            music.setSinger(a.nextSibling().toString());
            playlist.add(music);
        }
        return playlist;
    }

    private Document getDocument(Context context, String url) throws Exception {
        // The fixed base URI lets Jsoup resolve relative links through absUrl; the plain attr
        // calls in this class still return hrefs exactly as written.
        return Jsoup.parse(HttpUtils.get(context, url, null, null), "http://chiasenhac.com/");
    }

    /**
     * Posts the credentials together with the login button field to Contant.URL_LOGIN. The
     * response counts as a success when it no longer contains the login button label, or when it
     * contains the member-page address carrying a sid parameter.
     */
    public boolean tryLogin(Context context, String username, String password) throws Exception {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("username", username);
        parameters.put("password", password);
        parameters.put("login", "Đăng nhập");
        String html = HttpUtils.post(context, Contant.URL_LOGIN, null, parameters);
        return !html.contains("Đăng nhập") || html.contains("http://chiasenhac.com/member.php?sid=");
    }
}
