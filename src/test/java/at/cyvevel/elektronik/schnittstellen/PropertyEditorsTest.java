/*
 * Checks the property editors for the serial settings in three ways: that the bean's descriptors
 * carry them and each fires a change a property sheet can read, that every tag turns into a value
 * and into a Java initializer that compiles back to that same value, and that unknown text or
 * values fall back to defaults.
 */
package at.cyvevel.elektronik.schnittstellen;

import static org.junit.Assert.*;

import gnu.io.SerialPort;

import java.beans.*;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyEditorsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void beanBuilderEditsTheSettingsThroughTheEditors() throws Exception
	{
		// Keyed by name, so the checks below do not depend on the order the Introspector returns.
		Map<String, PropertyDescriptor> properties = new HashMap<String, PropertyDescriptor>();
		for(PropertyDescriptor p : Introspector.getBeanInfo(SerielleSchnittstelle.class).getPropertyDescriptors())
			properties.put(p.getName(), p);
		Object[][] editors = {{"portName", PropertyComportEditor.class}, {"baudRate", PropertyBaudrateEditor.class},
			{"dataBits", PropertyDatabitsEditor.class}, {"stoppBits", PropertyStoppbitsEditor.class},
			{"parity", PropertyParityEditor.class}, {"stringDelimiter", PropertyStringDelimiter.class}};
		SerielleSchnittstelle bean = new SerielleSchnittstelle();
		for(Object[] e : editors)
		{
			assertEquals(e[1], properties.get(e[0]).getPropertyEditorClass());
			// A property sheet hears of a choice only through the editor's property change.
			PropertyEditor sheet = properties.get(e[0]).createPropertyEditor(bean);
			List<Object> told = new ArrayList<Object>();
			sheet.addPropertyChangeListener(evt -> told.add(sheet.getValue()));
			// Picks the second tag, so each editor needs at least two. The listener reads getValue
			// while the event fires, so the assertion below holds only if the value is set before
			// exactly one change event.
			sheet.setAsText(sheet.getTags()[1]);
			assertEquals((String)e[0], Arrays.asList(sheet.getValue()), told);
		}
		PropertyDescriptor dataBits = properties.get("dataBits");
		PropertyEditor editor = dataBits.createPropertyEditor(bean);
		assertArrayEquals(new String[] {"5", "6", "7", "8"}, editor.getTags());
		editor.setAsText("7");
		// Writes through the descriptor's setter, as a bean builder would, rather than calling
		// setDataBits directly.
		dataBits.getWriteMethod().invoke(bean, editor.getValue());
		assertEquals(SerialPort.DATABITS_7, bean.getDataBits());
		// The initializer is fully qualified, so generated code compiles without imports.
		assertEquals("gnu.io.SerialPort.DATABITS_7", editor.getJavaInitializationString());
	}

	@Test
	public void everyChoiceTurnsIntoAValueAndIntoJavaThatCompiles() throws Exception
	{
		PropertyEditor[] editors = {new PropertyComportEditor(), new PropertyBaudrateEditor(),
			new PropertyDatabitsEditor(), new PropertyStoppbitsEditor(), new PropertyParityEditor(),
			new PropertyStringDelimiter()};
		List<Object> values = new ArrayList<Object>();
		// Each initializer becomes one array element, and Java accepts the trailing comma left
		// after the last one.
		StringBuilder source = new StringBuilder("public class Erzeugt { public Object[] werte = {");
		for(PropertyEditor editor : editors)
			for(String tag : editor.getTags())
			{
				editor.setAsText(tag);
				assertEquals(tag, editor.getAsText());
				values.add(editor.getValue());
				source.append(editor.getJavaInitializationString()).append(",\n");
			}
		File file = new File(folder.getRoot(), "Erzeugt.java");
		try(FileWriter out = new FileWriter(file))
		{
			out.write(source + "}; }");
		}
		URL gnuIo = SerialPort.class.getProtectionDomain().getCodeSource().getLocation();
		URL classes = SerielleSchnittstelle.class.getProtectionDomain().getCodeSource().getLocation();
		// The compiler gets the gnu.io archive and the compiled main classes, so the qualified
		// constants in the initializers resolve.
		String classPath = new File(gnuIo.toURI()) + File.pathSeparator + new File(classes.toURI());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, file.getPath()));
		// The parent is the test's loader, so the generated class sees the same SerialPort and
		// SerielleSchnittstelle classes.
		ClassLoader loader = new URLClassLoader(new URL[] {folder.getRoot().toURI().toURL()}, getClass().getClassLoader());
		Class<?> generated = loader.loadClass("Erzeugt");
		assertEquals(values, Arrays.asList((Object[])generated.getField("werte").get(generated.newInstance())));
	}

	@Test
	public void unknownTextTakesTheDefaultAndUnknownValueReadsUnbekannt()
	{
		Object[][] defaults = {{new PropertyDatabitsEditor(), SerialPort.DATABITS_8},
			{new PropertyStoppbitsEditor(), SerialPort.STOPBITS_1}, {new PropertyParityEditor(), SerialPort.PARITY_NONE},
			{new PropertyStringDelimiter(), SerielleSchnittstelle.DELIMITER_CR}};
		for(Object[] d : defaults)
		{
			PropertyEditor editor = (PropertyEditor)d[0];
			// A value outside every choice reads as unbekannt, and unmatched text then yields the
			// default listed beside each editor.
			editor.setValue(99);
			assertEquals("unbekannt", editor.getAsText());
			editor.setAsText("irgendwas");
			assertEquals(d[1], editor.getValue());
		}
		PropertyEditor parity = new PropertyParityEditor();
		parity.setAsText("GERADE");
		assertEquals(SerialPort.PARITY_EVEN, parity.getValue());
	}
}
