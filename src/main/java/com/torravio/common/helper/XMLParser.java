/*
 * Parses a whole XML text into a DOM once, in the constructor, and keeps only its root element for
 * callers to walk.
 */
package com.torravio.common.helper;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Parses the XML text of a request; Detail reads its elements.
 */
public class XMLParser {

	private final Element root;

	public XMLParser(String xmlText) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Any text that declares a DOCTYPE fails to parse and makes the constructor throw, so no
		// DTD is ever read.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xmlText))).getDocumentElement();
	}

	public Element getRoot() {
		return root;
	}
}
