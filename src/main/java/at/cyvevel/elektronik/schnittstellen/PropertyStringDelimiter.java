/*
 * Property editor for the line delimiter that SerielleSchnittstelle appends when it sends strings.
 * It maps that class's DELIMITER_CR, DELIMITER_CRLF and DELIMITER_LF constants to the labels CR,
 * CR LF and LF and back. setValue, getValue and setAsText also print a trace line to standard
 * output.
 */
package at.cyvevel.elektronik.schnittstellen;

import java.beans.PropertyEditorSupport;

public class PropertyStringDelimiter extends PropertyEditorSupport
{
	private int stringDelimiter;
	private String[] delimiters =
		{"CR","CR LF","LF"};

	public void setValue(Object o)
	{
		System.out.println("PropertyStringDelimiter.setValue(" + o + ")");
		stringDelimiter = ((Integer)o).intValue();
		firePropertyChange();
	}

	public Object getValue()
	{
		System.out.println("PropertyStringDelimiter.getValue()=" + stringDelimiter);
		return new Integer(stringDelimiter);
	}

	@Override
	public String[] getTags()
	{
		return delimiters;
	}

	public String getAsText()
	{
		// The cases use SerielleSchnittstelle's constants, so if their values change there, this
		// mapping follows.
		switch(stringDelimiter)
		{
			case SerielleSchnittstelle.DELIMITER_CR:
				return delimiters[0];
			case SerielleSchnittstelle.DELIMITER_CRLF:
				return delimiters[1];
			case SerielleSchnittstelle.DELIMITER_LF:
				return delimiters[2];
			default:
				return "unbekannt";
		}
	}
	
	public void setAsText(String text) throws IllegalArgumentException
	{
		System.out.println("PropertyStringDelimiter.setAsText(" + text + ")");
		// Text that matches no label falls back to DELIMITER_CR, value 0, which is also the value
		// a new SerielleSchnittstelle starts with.
		if(text.equalsIgnoreCase(delimiters[0]))
			stringDelimiter = SerielleSchnittstelle.DELIMITER_CR;
		else if(text.equalsIgnoreCase(delimiters[1]))
			stringDelimiter = SerielleSchnittstelle.DELIMITER_CRLF;
		else if(text.equalsIgnoreCase(delimiters[2]))
			stringDelimiter = SerielleSchnittstelle.DELIMITER_LF;
		else
			stringDelimiter = SerielleSchnittstelle.DELIMITER_CR;
			
		firePropertyChange();
	}

	public String getJavaInitializationString()
	{
		// Returns the fully qualified constant name, so generated code compiles without an import.
		switch(stringDelimiter)
		{
			case SerielleSchnittstelle.DELIMITER_CR:
				return "at.cyvevel.elektronik.schnittstellen.SerielleSchnittstelle.DELIMITER_CR";
			case SerielleSchnittstelle.DELIMITER_CRLF:
				return "at.cyvevel.elektronik.schnittstellen.SerielleSchnittstelle.DELIMITER_CRLF";
			case SerielleSchnittstelle.DELIMITER_LF:
				return "at.cyvevel.elektronik.schnittstellen.SerielleSchnittstelle.DELIMITER_LF";
			default:
				return "unbekannt";
		}
	}
}
