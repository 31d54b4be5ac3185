package com.rh.client;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;

/**
 * <p>Description: 接收平台回调的Servlet，按act参数调用RHListener注册的动作</p>
 * 
 *
 */
public class RHServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * act与动作的对应
	 */
	private static Map<String, RHAction> actMap = new HashMap<String, RHAction>();

	public static Map<String, RHAction> getActMap() {
		return actMap;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		RHAction action = actMap.get(request.getParameter("act"));
		if (action == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		Map<String, String> param = new HashMap<String, String>();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			param.put(name, request.getParameter(name));
		}

		Map<String, Object> result = action.doAct(param);
		if (result == null) {
			return;
		}

		Element root = DocumentHelper.createElement("return");
		for (Map.Entry<String, Object> entry : result.entrySet()) {
			root.addElement(entry.getKey()).setText(String.valueOf(entry.getValue()));
		}
		response.setContentType("text/xml; charset=UTF-8");
		XMLWriter writer = new XMLWriter(response.getOutputStream());
		writer.write(DocumentHelper.createDocument(root));
		writer.flush();
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}
}
