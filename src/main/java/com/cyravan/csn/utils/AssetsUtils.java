/*
 * Builds the navigation menu from the music_menu.xml asset once and caches it in a static list for
 * the rest of the process. getMusicMenu parses the XML with the nested DOM helper and flattens
 * each menu element and its item children into one list of MenuItemParcelable, using titles in the
 * device language where present. getSelectedMenuItem maps the index saved through AppSetting onto
 * that list.
 */
package com.cyravan.csn.utils;

import android.content.Context;
import android.util.Log;

import com.cyravan.csn.parcelable.MenuItemParcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AssetsUtils {

	/**
	 * A null or empty cache makes the next getMusicMenu call parse the asset again.
	 */
	private static List<MenuItemParcelable> items;

	public static List<MenuItemParcelable> getMusicMenu(Context context) {
		if (items != null && !items.isEmpty())
			return items;

		items = new ArrayList<MenuItemParcelable>();
		// On a device set to English this looks for a title_en attribute, and falls back to plain
		// title when an element lacks it.
		String language = "title_" + Locale.getDefault().getLanguage();

		try {
			XMLDOMParser parser = new XMLDOMParser();
			InputStream stream;

			stream = context.getAssets().open("music_menu.xml");

			Document doc = parser.getDocument(stream);
			stream.close();
			// If getDocument returned null, this throws and the catch below returns the still
			// empty items, so a later call parses again.
			NodeList nodeList = doc.getElementsByTagName("menu");
			// The list is flat: each menu entry (level 0) is followed by its item children (level
			// 1). Each id is the item's position in that list.
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element e = (Element) nodeList.item(i);
				MenuItemParcelable menuItemParcelable = new MenuItemParcelable();
				if (e.hasAttribute(language))
					menuItemParcelable.setTitle(e.getAttribute(language));
				else
					menuItemParcelable.setTitle(e.getAttribute("title"));

				menuItemParcelable.setLink(e.getAttribute("link"));
				menuItemParcelable.setType(e.getAttribute("type"));
				menuItemParcelable.setId(items.size());
				menuItemParcelable.setLevel(0);

				items.add(menuItemParcelable);

				// Matches item elements at any depth under this menu, in document order.
				NodeList nodeChilds = e.getElementsByTagName("item");
				for (int j = 0; j < nodeChilds.getLength(); j++) {
					Element ee = (Element) nodeChilds.item(j);

					MenuItemParcelable item = new MenuItemParcelable();
					// The id is taken before the add, so ids follow list order: a first menu with
					// two items gives ids 0, 1 and 2, and the next menu gets 3.
					item.setId(items.size());

					if (ee.hasAttribute(language))
						item.setTitle(ee.getAttribute(language));
					else
						item.setTitle(ee.getAttribute("title"));

					item.setLink(ee.getAttribute("link"));
					item.setType(ee.getAttribute("type"));
					item.setLevel(1);

					items.add(item);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}

	public static void setSelectedMenuItem(Context context, int id) {
		AppSetting.setCurrentMenuItem(context, id);
	}

	public static MenuItemParcelable getSelectedMenuItem(Context context) {
		try {
			int defaultIndex = AppSetting.getCurrentMenuItem(context);
			// A saved index past the end of the list throws and drops to the default below.
			return getMusicMenu(context).get(defaultIndex);
		} catch (Exception e) {
			// The fallback needs the list to hold more than DEFAULT_MENU_ITEM (5) entries;
			// otherwise this get throws to the caller.
			return getMusicMenu(context).get(Contant.DEFAULT_MENU_ITEM);
		}
	}

	static class XMLDOMParser {

		public Document getDocument(InputStream stream) {
			Document doc = null;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource(stream);

				doc = db.parse(is);

			} catch (ParserConfigurationException e) {
				Log.e("Error: ", e.getMessage());
				return null;
			} catch (SAXException e) {
				Log.e("Error: ", e.getMessage());
				return null;
			} catch (IOException e) {
				Log.e("Error: ", e.getMessage());
				return null;
			}

			return doc;
		}

		public String getValue(Element item, String name) {
			NodeList nodes = item.getElementsByTagName(name);
			// Returns the text of the first descendant element with that tag, or an empty string
			// when there is none.
			return this.getTextNodeValue(nodes.item(0));
		}

		private final String getTextNodeValue(Node elem) {
			Node child;
			if (elem != null) {
				if (elem.hasChildNodes()) {
					for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
						// Only a plain text child counts; CDATA sections and nested elements are
						// skipped.
						if (child.getNodeType() == Node.TEXT_NODE) {
							return child.getNodeValue();
						}
					}
				}
			}
			return "";
		}
	}

}
