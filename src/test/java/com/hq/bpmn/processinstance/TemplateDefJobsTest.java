/*
 * Exercises template definitions through calls made with call, and template categories through the
 * injected BpmnTempCategoryService, putting each through an add, find, modify and delete cycle and
 * checking the stored fields after each step. The definition helper re-reads the whole definition
 * list after every change, so each assertion sees current state rather than an earlier response.
 * The category test expects category id "1" to select definitions whose category is "ticket".
 */
package com.hq.bpmn.processinstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hq.bpmn.JobTestSupport;
import com.hq.bpmn.processinstance.bean.BpmnTempCategory;
import com.hq.bpmn.processinstance.service.BpmnTempCategoryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class TemplateDefJobsTest extends JobTestSupport {
	@Autowired
	BpmnTempCategoryService bpmnTempCategoryService;

	/**
	 * Looks up a definition by exact name: values takes the name of each entry in list order, so
	 * indexOf gives the position in the same JSON array, and the first match wins if names repeat.
	 * A missing name yields null instead of an exception, which the final delete check relies on.
	 */
	private JSONObject definition(String name) throws Exception {
		JSONArray all = call("/templateDef/findTemplateDef").getJSONArray("result");
		int index = values(all, "name").indexOf(name);
		return index < 0 ? null : all.getJSONObject(index);
	}

	@Test
	public void templateDefinitionsAreAddedFoundModifiedAndDeleted() throws Exception {
		String name = newTicket();
		assertTrue(call("/templateDef/addTemplateDef", "name", name, "category", "repair", "createBy", "lisi").getBoolean("success"));
		JSONObject added = definition(name);
		assertEquals("repair", added.getString("category"));
		assertEquals("lisi", added.getString("createBy"));
		// A new definition starts at version 1; the modify call below sets version 2 explicitly.
		assertEquals(1, added.getInt("version"));

		String id = added.getString("id");
		assertTrue(call("/templateDef/modifyTemplateDef", "id", id, "name", name + "b", "category", "audit", "version", "2").getBoolean("success"));
		JSONObject modified = definition(name + "b");
		// Finding the record under its new name with the same id shows it was updated in place,
		// not added again.
		assertEquals(id, modified.getString("id"));
		assertEquals("audit", modified.getString("category"));
		assertEquals(2, modified.getInt("version"));

		// An empty id must be refused with exactly this message before the real delete runs.
		JSONObject refused = call("/templateDef/deleteTemplateDefById", "id", "");
		assertFalse(refused.getBoolean("success"));
		assertEquals("删除失败！", refused.getString("message"));
		assertTrue(call("/templateDef/deleteTemplateDefById", "id", id).getBoolean("success"));
		assertEquals(null, definition(name + "b"));
	}

	@Test
	public void definitionsOfTheSeededCategoryAreFoundByItsId() throws Exception {
		String code = newTicket();
		call("/templateDef/addTemplateDef", "name", "in-" + code, "category", "ticket", "createBy", "lisi");
		call("/templateDef/addTemplateDef", "name", "out-" + code, "category", "other", "createBy", "lisi");

		// Category id "1" is expected to resolve to the "ticket" category, so only the "in-"
		// definition should come back.
		List<String> found = values(call("/templateDef/findTemplateDefByCategory", "id", "1").getJSONArray("result"), "name");
		assertTrue(found.contains("in-" + code));
		assertFalse(found.contains("out-" + code));
	}

	@Test
	public void templateCategoriesAreAddedFoundModifiedAndDeleted() {
		BpmnTempCategory category = new BpmnTempCategory();
		category.setCategory(newTicket());
		assertTrue(bpmnTempCategoryService.addTempCategory(category).isSuccess());
		// The lookups below read category.getId() after the add, so they rely on addTempCategory
		// having set the id on this bean.
		List<BpmnTempCategory> byId = bpmnTempCategoryService.queryTempCategoryById(category.getId());
		assertEquals(category.getCategory(), byId.get(0).getCategory());
		assertTrue(bpmnTempCategoryService.queryTempCategory().getResult().size() >= 1);

		Map<String, String> change = new HashMap<String, String>();
		change.put("id", category.getId());
		change.put("category", "renamed");
		assertTrue(bpmnTempCategoryService.modifyTempCategory(change).isSuccess());
		assertEquals("renamed", bpmnTempCategoryService.queryTempCategoryById(category.getId()).get(0).getCategory());

		assertFalse(bpmnTempCategoryService.deleteTempCategoryById("").isSuccess());
		assertTrue(bpmnTempCategoryService.deleteTempCategoryById(category.getId()).isSuccess());
		// After deletion the id lookup returns an empty list rather than null.
		assertTrue(bpmnTempCategoryService.queryTempCategoryById(category.getId()).isEmpty());
	}
}
