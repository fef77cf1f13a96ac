/*
 * Builds one PropertyDescriptor for each setting of SerielleSchnittstelle through the private
 * property helper, and ties each one to its editor class. The Introspector then takes these six
 * descriptors instead of deriving them from getters and setters.
 */
package at.cyvevel.elektronik.schnittstellen;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Hands a bean builder the property editors for the settings of SerielleSchnittstelle.
 */
public class SerielleSchnittstelleBeanInfo extends SimpleBeanInfo
{
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			return new PropertyDescriptor[] {
				property("portName", PropertyComportEditor.class),
				property("baudRate", PropertyBaudrateEditor.class),
				property("dataBits", PropertyDatabitsEditor.class),
				property("stoppBits", PropertyStoppbitsEditor.class),
				property("parity", PropertyParityEditor.class),
				property("stringDelimiter", PropertyStringDelimiter.class)};
		}
		catch(IntrospectionException ex)
		{
			ex.printStackTrace();
			// A null array tells the Introspector to fall back to reflection, so the editors are
			// then lost.
			return null;
		}
	}

	private PropertyDescriptor property(String name, Class<?> editor) throws IntrospectionException
	{
		PropertyDescriptor descriptor = new PropertyDescriptor(name, SerielleSchnittstelle.class);
		descriptor.setPropertyEditorClass(editor);
		return descriptor;
	}
}
