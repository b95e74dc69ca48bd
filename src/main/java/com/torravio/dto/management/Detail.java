/*
 * A request header with named fields, tables of records and optional batch values, read from and
 * written back to XML. The XMLParser constructor fills it from a "detail" element; write turns it
 * back into text in the same form, adding the response when one is set. Lookups by field name or
 * table alias ignore case, and adding a field or table with an existing name or alias replaces the
 * old one. toFinancialRequest turns the header and the records of the financial tables into a
 * posting request and keeps it, so later calls return that same object.
 */
package com.torravio.dto.management;

import java.io.StringWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.torravio.common.BeanManager;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;

/**
 * A request and its answer: the header, the fields and the tables. Its XML form is one element
 * "detail" whose attributes are the header values, with "field" and "table" elements inside, and
 * for a batch a "batch" element with its previous and next accounting dates.
 */
public class Detail extends GeneralRequest {

	private static final long serialVersionUID = 1L;

	private final List<Field> fields = new ArrayList<Field>();

	private final List<Table> tables = new ArrayList<Table>();

	private FinancialRequest financialRequest;

	private BatchRequest batchrequest;

	public Detail() {
	}

	/**
	 * Missing attributes come back from attribute as null; the header values are set before the
	 * tables and the batch because the batch copies them.
	 */
	public Detail(XMLParser parser) {
		Element root = parser.getRoot();
		setType(attribute(root, "type"));
		setSubsystem(attribute(root, "subsystem"));
		setTransaction(attribute(root, "transaction"));
		setVersion(attribute(root, "version"));
		setCompany((Integer) BeanManager.convertObject(attribute(root, "company"), Integer.class));
		setUser(attribute(root, "user"));
		setChannel(attribute(root, "channel"));
		setOriginbranch((Integer) BeanManager.convertObject(attribute(root, "branch"), Integer.class));
		setOriginoffice((Integer) BeanManager.convertObject(attribute(root, "office"), Integer.class));
		setAccountingdate((Date) BeanManager.convertObject(attribute(root, "accountingdate"), Date.class));
		setMessageid(attribute(root, "messageid"));
		setMessageidreverse(attribute(root, "messageidreverse"));
		// reverse keeps its default "0" unless the attribute is present.
		if (attribute(root, "reverse") != null) {
			setReverse(attribute(root, "reverse"));
		}
		for (Element element : children(root, "field")) {
			fields.add(readField(element));
		}
		for (Element element : children(root, "table")) {
			Table table = new Table(attribute(element, "name"),
					element.hasAttribute("alias") ? attribute(element, "alias") : attribute(element, "name"));
			table.setReadonly("true".equals(attribute(element, "readonly")));
			table.setFinancial("true".equals(attribute(element, "financial")));
			if (element.hasAttribute("page")) {
				// Integer.valueOf throws NumberFormatException for a non-numeric page or records
				// value, which ends the parse.
				table.setPageNumber(Integer.valueOf(attribute(element, "page")));
			}
			if (element.hasAttribute("records")) {
				table.setRequestedRecords(Integer.valueOf(attribute(element, "records")));
			}
			for (Element criterion : children(element, "criterion")) {
				// A criterion's value is always the element's text, a String, even when the column
				// is numeric.
				table.addCriterion(new Criterion(attribute(criterion, "name"), criterion.getTextContent()));
			}
			for (Element recordElement : children(element, "record")) {
				Record record = new Record((Integer) BeanManager.convertObject(attribute(recordElement, "number"),
						Integer.class));
				for (Element field : children(recordElement, "field")) {
					record.addField(readField(field));
				}
				table.addRecord(record);
			}
			tables.add(table);
		}
		// Each batch element builds a new BatchRequest, so when there are several, the last one
		// wins. Company, accounting date, subsystem, transaction and version come from the header
		// read above.
		for (Element element : children(root, "batch")) {
			batchrequest = new BatchRequest(getCompany(), getAccountingdate(),
					(Date) BeanManager.convertObject(attribute(element, "previousaccountingdate"), Date.class),
					(Date) BeanManager.convertObject(attribute(element, "nextaccountingdate"), Date.class), getSubsystem(), getTransaction(),
					getVersion());
		}
	}

	/**
	 * Linear scan; returns the first field whose name equals the given one ignoring case, so of
	 * two fields "Valor" and "VALOR" only the earlier is ever found.
	 */
	static Field find(List<Field> fields, String name) {
		for (Field field : fields) {
			if (field.getName().equalsIgnoreCase(name)) {
				return field;
			}
		}
		return null;
	}

	/** The batch values of a batch request (company, accounting dates, transaction), or null. */
	public BatchRequest getBatchrequest() {
		return batchrequest;
	}

	public List<Field> getFields() {
		return fields;
	}

	/** The field of that name (case ignored), or null. */
	public Field findFieldByName(String name) {
		return find(fields, name);
	}

	/**
	 * A created field has a null value and is appended, so later lookups find this same object.
	 */
	public Field findFieldByNameCreate(String name) {
		Field field = findFieldByName(name);
		if (field == null) {
			field = new Field(name, null);
			fields.add(field);
		}
		return field;
	}

	/**
	 * The replacement goes to the end of the list, which changes the order of the written XML. For
	 * example fields A, B followed by addField(a) leaves B, a. Only the first match is removed.
	 */
	public void addField(Field field) {
		Field old = findFieldByName(field.getName());
		if (old != null) {
			fields.remove(old);
		}
		fields.add(field);
	}

	public List<Table> getTables() {
		return tables;
	}

	public Table findTableByName(String name) {
		for (Table table : tables) {
			if (table.getName().equalsIgnoreCase(name)) {
				return table;
			}
		}
		return null;
	}

	public Table findTableByAlias(String alias) {
		for (Table table : tables) {
			if (table.getAlias().equalsIgnoreCase(alias)) {
				return table;
			}
		}
		return null;
	}

	/** Adds the table, in place of one with the same alias. */
	public void addTable(Table table) {
		// As with fields, the new table goes to the end of the list.
		Table old = findTableByAlias(table.getAlias());
		if (old != null) {
			tables.remove(old);
		}
		tables.add(table);
	}

	/**
	 * The request to post, the same one each time: the header, the document (field DOCUMENTO) and an
	 * item for each record of the financial tables (RUBRO, CUENTA, VALOR, MONEDACUENTA).
	 */
	public FinancialRequest toFinancialRequest() {
		// Built once and cached: fields or records changed after the first call do not reach the
		// returned request, and callers share and may change this one object.
		if (financialRequest == null) {
			FinancialRequest request = new FinancialRequest();
			request.setType(getType());
			request.setSubsystem(getSubsystem());
			request.setTransaction(getTransaction());
			request.setVersion(getVersion());
			request.setCompany(getCompany());
			request.setUser(getUser());
			request.setChannel(getChannel());
			request.setOriginbranch(getOriginbranch());
			request.setOriginoffice(getOriginoffice());
			request.setAccountingdate(getAccountingdate());
			request.setMessageid(getMessageid());
			request.setMessageidreverse(getMessageidreverse());
			request.setReverse(getReverse());
			// The document is the text of the DOCUMENTO field, or null when there is none.
			Field document = findFieldByName("DOCUMENTO");
			request.setDocument(document == null ? null : document.getStringValue());
			for (Table table : tables) {
				for (Record record : table.getRecords()) {
					// Records of non-financial tables give no items; each financial record gives
					// exactly one.
					if (table.isFinancial()) {
						Field amount = record.findFieldByName("VALOR");
						Field currency = record.findFieldByName("MONEDACUENTA");
						// RUBRO and CUENTA must exist in every financial record, or this throws
						// NullPointerException. A missing VALOR or MONEDACUENTA gives a null
						// amount or currency. The account's company is the header's company, and
						// the subaccount is always Constant.BD_SUBACCOUNT.
						request.addItem(new ItemRequest(record.findFieldByName("RUBRO").getIntegerValue(), getCompany(),
								record.findFieldByName("CUENTA").getStringValue(), Constant.BD_SUBACCOUNT,
								amount == null ? null : amount.getBigDecimalValue(), currency == null ? null : currency.getStringValue()));
					}
				}
			}
			financialRequest = request;
		}
		return financialRequest;
	}

	public String toXml() {
		return write(true);
	}

	/** The header, the fields and the response, without the tables. */
	public String toErrorXml() {
		return write(false);
	}

	/**
	 * Builds a fresh DOM each time, in the same layout the constructor reads, so a detail written
	 * and read again keeps its header, fields, tables and batch dates.
	 */
	private String write(boolean withTables) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("detail");
			doc.appendChild(root);
			set(root, "type", getType());
			set(root, "subsystem", getSubsystem());
			set(root, "transaction", getTransaction());
			set(root, "version", getVersion());
			set(root, "company", getCompany());
			set(root, "user", getUser());
			set(root, "channel", getChannel());
			set(root, "branch", getOriginbranch());
			set(root, "office", getOriginoffice());
			set(root, "accountingdate", getAccountingdate());
			set(root, "messageid", getMessageid());
			set(root, "messageidreverse", getMessageidreverse());
			set(root, "reverse", getReverse());
			// Top-level fields come before tables, batch and response in the output.
			for (Field field : fields) {
				root.appendChild(writeField(doc, field));
			}
			// toErrorXml passes false here; it drops only the tables, while fields, batch dates
			// and response are still written.
			if (withTables) {
				for (Table table : tables) {
					Element element = doc.createElement("table");
					set(element, "name", table.getName());
					set(element, "alias", table.getAlias());
					set(element, "readonly", table.isReadonly());
					set(element, "financial", table.isFinancial());
					for (Criterion criterion : table.getCriteria()) {
						Element c = doc.createElement("criterion");
						set(c, "name", criterion.getName());
						c.setTextContent(text(criterion.getValue()));
						element.appendChild(c);
					}
					for (Record record : table.getRecords()) {
						Element r = doc.createElement("record");
						set(r, "number", record.getNumber());
						for (Field field : record.getFields()) {
							r.appendChild(writeField(doc, field));
						}
						element.appendChild(r);
					}
					root.appendChild(element);
				}
			}
			// Only the two batch dates are written, because on reading the other batch values come
			// from the header.
			if (batchrequest != null) {
				Element batch = doc.createElement("batch");
				set(batch, "previousaccountingdate", batchrequest.getPreviousaccountingdate());
				set(batch, "nextaccountingdate", batchrequest.getNextaccountingdate());
				root.appendChild(batch);
			}
			GeneralResponse response = getResponse();
			if (response != null) {
				Element r = doc.createElement("response");
				set(r, "code", response.getCode());
				set(r, "message", response.getMessage());
				root.appendChild(r);
			}
			// Output is indented and has no XML declaration, so the text starts directly with the
			// detail element.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			// Any DOM or transform failure becomes an unchecked exception, so callers of toXml
			// need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	private static Field readField(Element element) {
		// null="true" gives a null value; otherwise the value is the element's text, so an empty
		// element gives "" and stays distinct from null.
		Object value = "true".equals(attribute(element, "null")) ? null : element.getTextContent();
		Field field = new Field(attribute(element, "name"), value);
		if (element.hasAttribute("old")) {
			field.setOldValue(attribute(element, "old"));
		}
		return field;
	}

	private static Element writeField(Document doc, Field field) {
		Element element = doc.createElement("field");
		set(element, "name", field.getName());
		// A null value is written as null="true" with no text, which readField maps back to null.
		if (field.getValue() == null) {
			set(element, "null", "true");
		} else {
			element.setTextContent(text(field.getValue()));
		}
		// old is written only when its text differs from the current value's text, so an unchanged
		// field carries no old attribute.
		if (field.getOldValue() != null && !text(field.getOldValue()).equals(text(field.getValue()))) {
			set(element, "old", text(field.getOldValue()));
		}
		return element;
	}

	private static String text(Object value) {
		return (String) BeanManager.convertObject(value, String.class);
	}

	/**
	 * A null value leaves the attribute out, and attribute() reads a missing one as null, so null
	 * header values survive a write and read.
	 */
	private static void set(Element element, String name, Object value) {
		if (value != null) {
			element.setAttribute(name, text(value));
		}
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * Only direct children whose tag name matches exactly, case included, are taken, so fields
	 * inside records are not collected as top-level fields.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && name.equals(node.getNodeName())) {
				list.add((Element) node);
			}
		}
		return list;
	}
}
