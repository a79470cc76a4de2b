package com.galsavik.validator;

import com.galsavik.utils.UtilityFunctions;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the rule table from the first sheet of an Excel 97 workbook, one row a rule and one cell a
 * column, into RuleBook.rules.
 */
public class RulebookFileLoader {

	public static void loadRuleMapFromExcel(String fName) throws FileNotFoundException, IOException {
		DataFormatter fmt = new DataFormatter();
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(RuleBook.dataFile(fName)))) {
			Sheet sheet = book.getSheetAt(0);
			for (Row row : sheet) {
				if (row.getLastCellNum() < 5) continue;
				String[] ss = new String[row.getLastCellNum()];
				// a numeric cell such as the field number 1.0 reads as "1"
				for (int i = 0; i < ss.length; i++) ss[i] = fmt.formatCellValue(row.getCell(i));
				String s = UtilityFunctions.compound(ss[0], ss[1]);
				RuleBook.rules.put(s, Rule.chain(RuleBook.rules.get(s), new Rule(ss)));
			}
		}
	}
}
