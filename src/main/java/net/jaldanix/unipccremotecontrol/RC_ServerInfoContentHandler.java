/*
 * Collects servers from SAX parse events. characters adds text to buf. Each endElement trims that
 * text, stores it if the element is ServerName, ServerIP or MACAddress, then clears buf. At the
 * end of each UniMsg element it copies the collected values into a new record with login "user",
 * an empty password and the port from the PCCRC_TCPPort string resource. It then resets the
 * working record and appends the new record to Common.m_FoundServerList, but only if both name and
 * IP are non-empty. buf exists only after startDocument, so parsing must begin with that event.
 */
package net.jaldanix.unipccremotecontrol;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * SAX handler that turns each UniMsg element into a server appended to Common.m_FoundServerList.
 * SetParam must be called first: without it endElement returns at once, and the port lookup would
 * have no context.
 */
public class RC_ServerInfoContentHandler  implements ContentHandler {
	private Context m_context = null;
	private RC_ServerInfo m_Serverinfo = null;
	/**
	 * Created in startDocument; a characters or endElement call before that would throw a
	 * NullPointerException.
	 */
	private StringBuffer buf;
	
	public void SetParam(Context context){
		// A fresh working record per SetParam call. Servers accumulate in Common.m_FoundServerList
		// across parses, because this handler only adds to that list and never clears it.
		m_Serverinfo = new RC_ServerInfo();
		this.m_context = context;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buf.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String fullName)
			throws SAXException {
		
		if (m_Serverinfo == null)
			return;
		
		// Text that is empty or only whitespace leaves the current field unchanged.
		if (!buf.toString().trim().equals("")) {
		 String szValue = buf.toString().trim();
		
			if (fullName.equals("ServerName"))
				m_Serverinfo.ServerName = (szValue==null)?"":szValue;
			else if (fullName.equals("ServerIP"))
				m_Serverinfo.ServerIP = (szValue==null)?"":szValue;
			else if (fullName.equals("MACAddress"))
				m_Serverinfo.ServerMAC = (szValue==null)?"":szValue;
		}
		
		// Cleared at every element end. As a result, a UniMsg element's own buffered text is only
		// whatever follows its last child.
		buf.setLength(0);
		
		if (fullName.equals("UniMsg"))
		{						
			RC_ServerInfo oSrvInfo = new RC_ServerInfo();
			oSrvInfo.ServerName = m_Serverinfo.ServerName;
			oSrvInfo.ServerIP   = m_Serverinfo.ServerIP;
			oSrvInfo.ServerMAC  = m_Serverinfo.ServerMAC;
			
			oSrvInfo.Account = "user";
			oSrvInfo.Password = "";
			// Integer.parseInt throws NumberFormatException if the resource text is not a plain
			// integer, and that aborts the parse.
			oSrvInfo.TCPPort = Integer.parseInt(m_context.getString(R.string.PCCRC_TCPPort));
				
			m_Serverinfo.reset();
		
			// A message with ServerName "PC1" but no ServerIP element keeps IP "" after the reset
			// and is dropped. Nothing checks for duplicates, so the same server sent twice is
			// added twice.
			if (!oSrvInfo.ServerName.equals("") && !oSrvInfo.ServerIP.equals(""))
			{
				Log.d("", "ServerInfoArray add");
				Common.m_FoundServerList.add(oSrvInfo);
			}
		}
		
		// Drop null entries from the list.
		RC_ServerInfo Server[] = new RC_ServerInfo[1];
		// Arrays.asList on a new one-element array gives a list holding only null, and removeAll
		// then deletes every null entry.
		Common.m_FoundServerList.removeAll(Arrays.asList(Server));
		
		Log.d("", "Common.m_FoundServerList size="+Common.m_FoundServerList.size());
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
		// A new buffer for each document, so text left over from an earlier parse is discarded.
		buf = new StringBuffer();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}

}
