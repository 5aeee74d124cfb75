/*
 * A SAX handler that builds a list of AvatarPropertiesBean objects from an avatar description XML.
 * startElement creates a bean for each avatar element and raises a boolean flag for the child
 * element being read; scale and sequence_* elements choose their begin/end or width/height flag
 * from their attrib attribute. characters copies the text gathered so far into the matching bean
 * field, parsing numeric fields with Integer.parseInt. endElement lowers the flags and, at the
 * avatar close tag, appends the bean to the list that getAvatarsList returns. Elements are matched
 * on localName, so the parser must report local names, and an exception in any callback is printed
 * while parsing goes on.
 */
package com.obrelia.notifyavatar.free.xml;

import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.bean.AvatarPropertiesBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AvatarPropertiesHandler extends DefaultHandler {
	
	/**
	 * Filled across the whole parse and never cleared, so parsing a second document with the same
	 * handler appends to the same list.
	 */
	private List<AvatarPropertiesBean> avatars = new ArrayList<AvatarPropertiesBean>();
	/**
	 * Set at each avatar start tag and added to the list at its close tag; endDocument sets it
	 * back to null.
	 */
	private AvatarPropertiesBean currentAvatar;
	private boolean inAvatar = false;
	private boolean inName = false;
	private boolean inFileName = false;
	private boolean inFolderName = false;
	private boolean inFileType = false;
	private boolean inVersion = false;
	private boolean inFileCount =false;
	private boolean inWidth = false;
	private boolean inHeight = false;
	private boolean inIdleBegin = false;
	private boolean inIdleEnd = false;
	private boolean inSpeechBegin = false;
	private boolean inSpeechEnd = false;
	private boolean inAngryBegin = false;
	private boolean inAngryEnd = false;
	private boolean inFinishBegin = false;
	private boolean inFinishEnd = false;
	/**
	 * Holds the text of the element currently open.
	 */
	private final StringBuilder text = new StringBuilder();
	String logTag=null;

	public List<AvatarPropertiesBean> getAvatarsList() {
		return avatars;
	}
	
	@Override
	public void startDocument() {
		logMessage("startDocument...");
	}

	@Override
	public void endDocument() {
		logMessage("endDocument");
		logMessage("avatars found: "+avatars.size());
		currentAvatar = null;
	}

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		
		// Cleared at every start tag, so each field receives only the text of its own element and
		// not text left over from siblings.
		text.setLength(0);
		try {
			if (localName.equals("avatar")) {
				currentAvatar = new AvatarPropertiesBean();
				inAvatar = true;
			} else if (localName.equals("name")) {
				inName = true;
			} else if (localName.equals("file_name")) {
				inFileName = true;
			} else if (localName.equals("folder_name")) {
				inFolderName = true;
			} else if (localName.equals("file_type")) {
				inFileType = true;
			} else if (localName.equals("version")) {
				inVersion = true;
			} else if (localName.equals("file_count")) {
				inFileCount = true;
			} else if (localName.equals("scale")) {
				// Example: a scale element with attrib "width" raises inWidth. A missing attrib
				// makes getValue return null, equals then throws, the exception is printed, no
				// flag is set, and the element's text is dropped.
				String attribValue = atts.getValue("attrib");
				if(attribValue.equals("width"))
					inWidth = true;
				else if(attribValue.equals("height"))
					inHeight = true;
			} else if (localName.equals("sequence_idle")) {
				String attribValue = atts.getValue("attrib");
				if(attribValue.equals("begin"))
					inIdleBegin = true;
				else if(attribValue.equals("end"))
					inIdleEnd = true;
			} else if (localName.equals("sequence_speech")) {
				String attribValue = atts.getValue("attrib");
				if(attribValue.equals("begin"))
					inSpeechBegin = true;
				else if(attribValue.equals("end"))
					inSpeechEnd = true;
			} else if (localName.equals("sequence_angry")) {
				String attribValue = atts.getValue("attrib");
				if(attribValue.equals("begin"))
					inAngryBegin = true;
				else if(attribValue.equals("end"))
					inAngryEnd = true;
			} else if (localName.equals("sequence_finish")) {
				String attribValue = atts.getValue("attrib");
				if(attribValue.equals("begin"))
					inFinishBegin = true;
				else if(attribValue.equals("end"))
					inFinishEnd = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		try {
		if (localName.equals("name")) {
			inName = false;
		} else if (localName.equals("file_name")) {
			inFileName = false;
		} else if (localName.equals("folder_name")) {
			inFolderName = false;
		} else if (localName.equals("file_type")) {
			inFileType = false;
		} else if (localName.equals("version")) {
			inVersion = false;
		} else if (localName.equals("file_count")) {
			inFileCount = false;
		} else if (localName.equals("scale")) {
			inWidth=false;
			inHeight=false;
		} else if (localName.equals("sequence_idle")) {
			inIdleBegin=false;
			inIdleEnd=false;
		} else if (localName.equals("sequence_speech")) {
			inSpeechBegin=false;
			inSpeechEnd=false;
		} else if (localName.equals("sequence_angry")) {
			inAngryBegin=false;
			inAngryEnd=false;
		} else if (localName.equals("sequence_finish")) {
			inFinishBegin=false;
			inFinishEnd=false;
		} else if (localName.equals("avatar")) {
			// The bean is appended only at the avatar close tag; a close tag with no matching open
			// one appends null.
			avatars.add(currentAvatar);
			currentAvatar=null;
			inAvatar = true;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char ch[], int start, int length) {
		try {
		// The parser may split an element's text into several calls, so each call stores all the
		// text since the element's start tag. Only the first true flag in this chain receives the
		// text. Text arriving with no flag set is dropped.
		text.append(ch, start, length);
		if(inName){
			currentAvatar.setAvatarName(text.toString());
		}
		else if(inFileName){
			currentAvatar.setAvatarFileName(text.toString());
		}
		 else if (inFolderName) {
			currentAvatar.setAvatarFolderName(text.toString());
		} 
		 else if (inFileType) {
			currentAvatar.setFileType(text.toString());
		}
		 else if (inVersion) {
			// Because the whole buffer is parsed again on each call, text "12" delivered as "1"
			// then "2" sets 1 and then 12. Text that is not a number throws NumberFormatException,
			// which is printed, and the field keeps its earlier value.
			currentAvatar.setVersion(Integer.parseInt(text.toString()));
		} else if (inFileCount) {
			currentAvatar.setTotalFilesCount(Integer.parseInt(text.toString()));
		} else if (inWidth) {
			currentAvatar.setAvatarWidth(Integer.parseInt(text.toString()));
		} else if (inHeight) {
			currentAvatar.setAvatarHeight(Integer.parseInt(text.toString()));
		} else if (inIdleBegin) {
			currentAvatar.setAvatarSequenceIdleBegin(Integer.parseInt(text.toString()));
		} else if (inIdleEnd) {
			currentAvatar.setAvatarSequenceIdleEnd(Integer.parseInt(text.toString()));
		} else if (inSpeechBegin) {
			currentAvatar.setAvatarSequenceSpeechBegin(Integer.parseInt(text.toString()));
		} else if (inSpeechEnd) {
			currentAvatar.setAvatarSequenceSpeechEnd(Integer.parseInt(text.toString()));
		} else if (inAngryBegin) {
			currentAvatar.setAvatarSequenceAngryBegin(Integer.parseInt(text.toString()));
		} else if (inAngryEnd) {
			currentAvatar.setAvatarSequenceAngryEnd(Integer.parseInt(text.toString()));
		} else if (inFinishBegin) {
			currentAvatar.setAvatarSequenceFinishBegin(Integer.parseInt(text.toString()));
		} else if (inFinishEnd) {
			currentAvatar.setAvatarSequenceFinishEnd(Integer.parseInt(text.toString()));
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the message
	 *
	 * @param message the message
	 */
	private void logMessage(String message) {
		// The tag is the class name, computed once on the first log call.
		if(logTag==null) {
			logTag = AvatarPropertiesHandler.class.getName();
		}
		AppLogger.log(logTag,message);
	}
}
