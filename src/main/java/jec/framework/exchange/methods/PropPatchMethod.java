package jec.framework.exchange.methods;

/**
 * PROPPATCH that sets properties on an item, creating it when it does not exist yet. Every
 * element declares its own namespace, so one prefix may stand for two namespaces in one request.
 */
public class PropPatchMethod extends org.apache.webdav.lib.methods.PropPatchMethod {

	private StringBuffer properties = new StringBuffer();

	public PropPatchMethod(String url) {
		super(url);
	}

	public void addProperty(String name, String value, String prefix, String namespace) {
		addRawProperty(new StringBuffer().append("<").append(prefix).append(":").append(name)
				.append(" xmlns:").append(prefix).append("=\"").append(namespace).append("\">")
				.append(escape(value)).append("</").append(prefix).append(":").append(name).append(">").toString());
	}

	public void addPropertyToSet(String name, String value, String prefix, String namespace) {
		addProperty(name, value, prefix, namespace);
	}

	public void addRawProperty(String xml) {
		properties.append(xml);
	}

	protected String generateRequestBody() {
		return new StringBuffer().append("<?xml version=\"1.0\"?>")
				.append("<D:propertyupdate xmlns:D=\"DAV:\"><D:set><D:prop>")
				.append(properties).append("</D:prop></D:set></D:propertyupdate>").toString();
	}

	private static String escape(String value) {
		return value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}
}
