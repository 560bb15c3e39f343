/*
 * Parses an XML stream with SAX into a list of FixIAP records, one per FixIAP element, in document
 * order. Text is buffered between tags: startElement clears the buffer, and endElement trims it
 * and stores it in the matching field of the record being built.
 */
package com.lanmerix.saxXML;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/* 读取补单文件: 每条<FixIAP>含<device>, <Num_Add>, <Slot_Unlock>, <Num_Count> */
public class SaxReadxml {
	public static List<FixIAP> saxXml(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		final List<FixIAP> list = new ArrayList<FixIAP>();
		SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
			FixIAP fixiap;
			StringBuilder text = new StringBuilder();

			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if (qName.equals("FixIAP")) {
					fixiap = new FixIAP();
				}
				// Clearing on every start tag keeps only the text after the last opening tag,
				// which for a leaf such as <device>abc</device> is "abc".
				text.setLength(0);
			}

			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName) {
				String value = text.toString().trim();
				// Elements outside a FixIAP are ignored.
				if (fixiap == null) {
					return;
				} else if (qName.equals("device")) {
					fixiap.setDevice(value);
				} else if (qName.equals("Num_Add")) {
					fixiap.setNum_Add(value);
				} else if (qName.equals("Slot_Unlock")) {
					fixiap.setSlot_Unlock(value);
				} else if (qName.equals("Num_Count")) {
					fixiap.setNum_Count(value);
				} else if (qName.equals("FixIAP")) {
					// A record is added at its closing tag; <FixIAP><device>abc</device></FixIAP>
					// yields one record with device "abc" and three null fields.
					list.add(fixiap);
					fixiap = null;
				}
			}
		});
		// Empty when the document holds no FixIAP element.
		return list;
	}
}
