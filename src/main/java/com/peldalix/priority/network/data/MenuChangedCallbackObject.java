/*
 * Holds a menu-change message (type, id and raw XML) and, once parseMenuXmlData is called, turns
 * the type string into an enum and the XML into a list of menu items. A pull parser reads the XML
 * in three steps: parse moves to the root element, readMenuRoot collects one item per Menu child
 * and skips other elements, and readEntry copies the text of each known child tag into a field of
 * the item. The type and XML must be set before parsing. Until then getMainMenuItems and
 * getMenuTypeEnum return null.
 */
package com.peldalix.priority.network.data;

import android.util.Log;
import android.util.Xml;

import com.peldalix.priority.Utils;
import com.peldalix.priority.ui.ui.mainMenu.MainMenuItem;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MenuChangedCallbackObject extends CallbackBaseObject
{

	private static final String TAG = MenuChangedCallbackObject.class.getSimpleName();

	public String menuType;
	public String menuId;
	public String menuXmlData;
	/**
	 * Filled only by parseMenuXmlData, from menuType.
	 */
	private MainMenuItem.MenuType menuTypeEnum;


	/**
	 * Stays null until a parse succeeds. A failed parse keeps whatever list was there before,
	 * which is null on the first call.
	 */
	private List<MainMenuItem> mainMenuItems;


	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuXmlData() {
		return menuXmlData;
	}

	public void setMenuXmlData(String menuXmlData) {
		this.menuXmlData = menuXmlData;
	}

	public List<MainMenuItem> getMainMenuItems() {
		return mainMenuItems;
	}


	/**
	 * The enum lookup runs outside the try, so menuTypeEnum is set even when the XML is bad. Any
	 * Throwable from parsing is logged and swallowed, leaving mainMenuItems unchanged. This
	 * includes a NumberFormatException from a non-numeric integer tag.
	 */
	public void parseMenuXmlData()
	{
		this.menuTypeEnum = MainMenuItem.MenuType.getMenuTypeEnum(menuType);
		try {
			mainMenuItems = parse(menuXmlData);
		}
		catch (Throwable t)
		{
			Log.e(TAG, "MenuChangedCallbackObject parse :"+menuXmlData+", failed");
			t.printStackTrace();
		}
	}

	//// Priority XML MenuRoot parser /////////
	private static final String ns = null;

	private List<MainMenuItem> parse(String menuRoot) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespace processing off, prefixed tag names are compared exactly as written.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(menuRoot));
		// Moves to the first start tag, past any XML declaration and whitespace, so readMenuRoot's
		// require sees the root element.
		parser.nextTag();
		return readMenuRoot(parser);
	}

	/**
	 * The loop stops at the first END_TAG at this level, which is the MenuRoot close. For that to
	 * hold, readEntry and Utils.skip must leave the parser on each child's end tag. For example,
	 * <MenuRoot><Menu>…</Menu><Other/></MenuRoot> yields one item.
	 */
	private List<MainMenuItem> readMenuRoot(XmlPullParser parser) throws XmlPullParserException, IOException {
		List<MainMenuItem> entries = new ArrayList<>();

		parser.require(XmlPullParser.START_TAG, ns, "MenuRoot");
		while (parser.next() != XmlPullParser.END_TAG) {
			// Text and whitespace between elements are ignored here.
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the Menu tag
			if (name.equals("Menu")) {
				entries.add(readEntry(parser));
			} else {
				Utils.skip(parser);
			}
		}
		return entries;
	}

	// Parses the contents of a Menu entry. Each known child tag is read into the matching
	// field of the item. Otherwise, skips the tag.
	private MainMenuItem readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "Menu");

		MainMenuItem mainMenuItem = new MainMenuItem();

		// A tag missing from a Menu leaves that field at the item's default. A repeated tag
		// overwrites the earlier value. Seven tags (exec, selected, maydesign, enabled, checked,
		// multicomp and mymenu) go through Integer.parseInt, so empty or non-numeric text aborts
		// the whole menu parse.
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}

			String name = parser.getName();
			if (name.equals("exec"))
			{
				mainMenuItem.setExec(Integer.parseInt(Utils.readText(parser)));
				continue;
			}

			if (name.equals("ename"))
			{
				mainMenuItem.setName(Utils.readText(parser));
				continue;
			}
			if (name.equals("etype"))
			{
				mainMenuItem.setEType(Utils.readText(parser));
				continue;
			}
			if (name.equals("userreport"))
			{
				mainMenuItem.setUserReport(Utils.readText(parser));
				continue;
			}
			if (name.equals("selected"))
			{
				mainMenuItem.setSelected(Integer.parseInt(Utils.readText(parser)));
				continue;
			}
			if (name.equals("type"))
			{
				mainMenuItem.setType(Utils.readText(parser));
				continue;
			}
			if (name.equals("maydesign"))
			{
				mainMenuItem.setMayDesign(Integer.parseInt(Utils.readText(parser)));
				continue;
			}
			if (name.equals("help"))
			{
				mainMenuItem.setHelp(Utils.readText(parser));
				continue;
			}
			if (name.equals("enabled"))
			{
				mainMenuItem.setEnabled(Integer.parseInt(Utils.readText(parser)));
				continue;
			}
			if (name.equals("checked"))
			{
				mainMenuItem.setChecked(Integer.parseInt(Utils.readText(parser)));
				continue;
			}
			if (name.equals("multicomp"))
			{
				mainMenuItem.setMultiComp(Integer.parseInt(Utils.readText(parser)));
				continue;
			}
			if (name.equals("zoomtitle"))
			{
				mainMenuItem.setZoomTitle(Utils.readText(parser));
				continue;
			}
			if (name.equals("mymenu"))
			{
				mainMenuItem.setMyMenu(Integer.parseInt(Utils.readText(parser)));
				continue;
			}
			if (name.equals("icontype"))
			{
				mainMenuItem.setIconType(Utils.readText(parser));
				continue;
			}
			if (name.equals("title"))
			{
				mainMenuItem.setTitle(Utils.readText(parser));
				continue;
			}
			else {
				Utils.skip(parser);
			}
		}

		// Logs each parsed item as it is completed.
		Log.i(TAG, "mainMenuItem: "+mainMenuItem.toString());
		return mainMenuItem;
	}


	public MainMenuItem.MenuType getMenuTypeEnum() {
		return menuTypeEnum;
	}
}
