/*
 * Parses recommended-product XML into a ProdectsCommendData container. Each v element becomes a
 * ProductsCommendPOJO, and characters concatenates text chunks for w, w2, ns, ps, xz, s and url.
 * At the end tags, w, w2 and url are Base64-decoded. The other fields stay as received. A closing
 * v adds the item to qmList, which is the container's own list.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.ProductsCommendPOJO;
import miriren.groups.util.Base64Coder;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProdectsCommendHandler extends BaseHandler {
	private String tagName = null;
	private ProductsCommendPOJO pojo;
	private List<ProductsCommendPOJO> qmList;
	private ProdectsCommendData prodectsCommendData;
	private boolean isAppend = false;

	public void append() {
		isAppend = true;
	}
	public ProdectsCommendHandler(Context context) {
		super(context);
	}
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// The chunk is built even when no tag has been seen yet; it is used only when tagName is
		// set.
		String data = new String(ch, start, length);
		if (tagName != null) {
			if (tagName.equals("w")) {
				if (pojo.getW() != null) {
					pojo.setW(pojo.getW() + data);
				} else {
					pojo.setW(new String(ch, start, length));
				}
			} else if (tagName.equals("w2")) {
				if (pojo.getW2() != null) {
					pojo.setW2(pojo.getW2() + data);
				} else {
					pojo.setW2(data);
				}
			} else if (tagName.equals("ns")) {
				if (pojo.getNs() != null) {
					pojo.setNs(pojo.getNs() + data);
				} else {
					pojo.setNs(new String(ch, start, length));
				}
			} else if (tagName.equals("ps")) {
				if (pojo.getPs() != null) {
					pojo.setPs(pojo.getPs() + data);
				} else {
					pojo.setPs(data);
				}
			} else if (tagName.equals("xz")) {
				if (pojo.getXz() != null) {
					pojo.setXz(pojo.getXz() + data);
				} else {
					pojo.setXz(new String(ch, start, length));
				}
			} else if (tagName.equals("s")) {
				if (pojo.getS() != null) {
					pojo.setS(pojo.getS() + data);
				} else {
					pojo.setS(data);
				}
			}else if(tagName.equals("url")){
				if(pojo.getUrl()!=null){
					pojo.setUrl(pojo.getUrl()+data);
				}else{
				pojo.setUrl(data);
				}
			}

		}

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if(!isAppend){
			prodectsCommendData = dataCreator.newProdectsCommendData();
		}else{
			try{
				prodectsCommendData = dataCreator.newProdectsCommendData();
			}catch(Exception e){
				prodectsCommendData = dataCreator.newProdectsCommendData();
				e.printStackTrace();
			}
		}
		// qmList is the container's list itself, so items added to it in endElement appear in the
		// registered result.
		qmList = prodectsCommendData.getProdectsCommendItem();
		setData(prodectsCommendData);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (localName.equals("v")) {
			// Child fields that follow write into this new object until the next v element opens.
			pojo = new ProductsCommendPOJO();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("v")) {
			// The item is added only when its v closes, after its fields have been decoded.
			qmList.add(pojo);
		} else if (localName.equals("w")) {
			// Decoding runs once on the fully concatenated value; ns, ps, xz and s are never
			// decoded.
			pojo.setW(Base64Coder.decodeString(pojo.getW()));
		}
		else if (localName.equals("w2")) {
			pojo.setW2(Base64Coder.decodeString(pojo.getW2()));
		}
		else if (localName.equals("url")) {
			pojo.setUrl(Base64Coder.decodeString(pojo.getUrl()));
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * After startDocument this is the same list object the container holds.
	 */
	public List<ProductsCommendPOJO> getQmList() {
		return qmList;
	}

	/**
	 * Replacing the list redirects where later v items are added, but it does not change the
	 * container's own list.
	 */
	public void setQmList(List<ProductsCommendPOJO> qmList) {
		this.qmList = qmList;
	}

	
}
