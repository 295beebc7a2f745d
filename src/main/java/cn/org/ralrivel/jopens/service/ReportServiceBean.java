/*
 * Builds earthquake catalogs and phase reports from the JPA catalog, phase, magnitude and station
 * entities. It produces three kinds of output: PDF tables drawn with iText, fixed-column GB2312
 * text catalogs, and space-separated export files. Each generator runs a JPQL query on alias e
 * using the caller's where text, ordered by origin time and then its fraction, and formats every
 * returned Catalog in turn. The wrapper methods either write into a named file under reportDir or
 * return the bytes. Shared helpers turn sentinel values and nulls into blanks, round the
 * fractional origin time to tenths of a second, and group phases by station. The export methods
 * share the field wr: each public write* entry point opens it, fills it through the helpers and
 * closes it.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.InstrDic;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.Sourceparameter;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Station;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TemporalType;

import org.apache.log4j.Logger;

/**
 * Stateless session bean exposed through the same ReportService interface both locally and
 * remotely. It holds no per-call state except the export writer and date formats declared further
 * down. Every database access goes through the injected persistence context.
 */
@Stateless 
@Local({ReportService.class})
@Remote({ReportService.class})
public class ReportServiceBean implements ReportService{
    static Logger logger = Logger.getLogger(ReportServiceBean.class);
    // the font is looked up in the default path first, then in the current dir
    private static final String DEFAULT_FONT = "/usr/local/jopens/msdp/font/gbsn00lp.ttf";
    // Base directory for every output named by a caller. reportFile resolves names against it, and
    // all file-writing paths (PDF, text catalogs and exports) go through that check.
    private static final String reportDir = "/usr/local/jopens/report";
    // Injected by the container. Queries and finds below run in whatever persistence context the
    // call gets.
    @PersistenceContext
    private EntityManager em;
    
    // Returns a font path for BaseFont.createFont. It prefers the fixed install location only when
    // that path is a readable regular file. Otherwise it returns the path under the working
    // directory without checking that it exists, so a missing font shows up later when the PDF
    // code tries to load it.
    private String findFontFile() {
        //check /usr/local/jopens/msdp/font/gbsn00lp.ttf
        File f=new File(DEFAULT_FONT);
        // All three checks are needed. A directory or an unreadable file at the default path falls
        // through to the working-directory candidate.
        if(f.exists() && f.isFile() && f.canRead()) {
            return DEFAULT_FONT;
        }

        // user.dir is the JVM's working directory, which is logged so the fallback location can be
        // traced.
        String path = System.getProperty("user.dir");
        logger.info("User current dir: " + path);

        File f1=new File(path, "gbsn00lp.ttf");
        logger.info("Try to use "+ f1.getAbsolutePath());
        return f1.getAbsolutePath() ;
    }

    // a file name from a caller names a file in reportDir
    private File reportFile(String fileName) throws IOException {
        // The file is built relative to reportDir, so a plain name such as "week.txt" lands
        // directly inside it.
        File f = new File(reportDir, fileName);
        // Both sides are canonicalized, so "..", "." and symbolic links are resolved before
        // comparing. A name like "../x" resolves outside and is refused with an IOException.
        // Appending the separator also rejects a sibling such as "/usr/local/jopens/report2/x",
        // and the bare directory itself.
        if (!f.getCanonicalPath().startsWith(new File(reportDir).getCanonicalPath() + File.separator))
            throw new IOException(fileName + " is not in " + reportDir);
        return f;
    }

    // if fileName is null -> byte[]; otherwise write directly to the file in reportDir
    public byte[] generatePdfCatalog(String title, String subTitle, String where, String fileName) throws IOException{
    	// File branch. The stream is closed only after the PDF has been fully written, and the
    	// method returns null because the bytes are on disk.
    	if (fileName != null){
    		FileOutputStream fos = new FileOutputStream(reportFile(fileName));
            generatePdfCatalog(title, subTitle, where, fos, findFontFile());
            fos.close();
            return null;
    	}else{
	    	// The in-memory branch starts with a 1 MB buffer, which grows as needed. Closing a
	    	// ByteArrayOutputStream has no effect, so toByteArray returns everything written.
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream(1024*1024);
	        generatePdfCatalog(title, subTitle, where, baos, findFontFile());
	        baos.close();
	        return baos.toByteArray();
    	}
    }
    
    // Same file-or-bytes split as the PDF catalog wrapper. cataType is passed through to choose
    // which catalog entity is queried.
    public byte[] generatePdfReport(String title, String subTitle, String where, String fileName, char cataType) throws IOException{
    	if (fileName != null){
    		FileOutputStream fos = new FileOutputStream(reportFile(fileName));
            generatePdfReport(title, subTitle, where, fos, findFontFile(), cataType);
            fos.close();
            return null;
    	}else{
	    	// Phase reports carry one row per phase, so the initial buffer is larger (8 MB) than
	    	// for the catalog PDF.
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream(8*1024*1024);
	        generatePdfReport(title, subTitle, where, baos, findFontFile(), cataType);
	        baos.close();
	        return baos.toByteArray();
    	}
    }
    
    public byte[] generateWeekCatalog(String where, String fileName) throws IOException {
        if (fileName != null){
        	// GB2312 is the encoding of the text catalogs, so Chinese location names are written
        	// as GB2312 bytes rather than the platform default.
        	OutputStreamWriter fos = new OutputStreamWriter(new FileOutputStream(reportFile(fileName)), "GB2312");
            generateWeekCatalog(where, fos);
            fos.close();
            return null;
        }else{
            ByteArrayOutputStream baos = new ByteArrayOutputStream(16*1024);
            // The writer wraps the byte buffer, and characters are encoded when it flushes.
            OutputStreamWriter osw = new OutputStreamWriter(baos, "GB2312");
            generateWeekCatalog(where, osw);
            // Closing the writer flushes encoded bytes into baos. It must happen before
            // toByteArray, or the tail of the catalog would be missing.
            osw.close();
            return baos.toByteArray();
        }
    }

    public byte[] generateNewCatalog(String where, String fileName) throws IOException {
        if (fileName != null){
        	OutputStreamWriter fos = new OutputStreamWriter(new FileOutputStream(reportFile(fileName)), "GB2312");
            // true makes generateCatalog append the source-parameter fields from handlNewCatalog
            // to each line.
            generateCatalog(where, fos, true);
            fos.close();
            return null;
        }else{
            ByteArrayOutputStream baos = new ByteArrayOutputStream(16*1024);
            OutputStreamWriter osw = new OutputStreamWriter(baos, "GB2312");
            generateCatalog(where, osw, true);
            osw.close();
            return baos.toByteArray();
        }
    }

    public byte[] generateMonthCatalog(String where, String fileName) throws IOException {
        if (fileName != null){
        	OutputStreamWriter fos = new OutputStreamWriter(new FileOutputStream(reportFile(fileName)), "GB2312");
            // false gives the same line layout as generateNewCatalog, but without the appended
            // source parameters.
            generateCatalog(where, fos, false);
            fos.close();
            return null;
        }else{
            ByteArrayOutputStream baos = new ByteArrayOutputStream(16*1024);
            OutputStreamWriter osw = new OutputStreamWriter(baos, "GB2312");
            generateCatalog(where, osw, false);
            osw.close();
            return baos.toByteArray();
        }
    }

    // Lays out a 17-column landscape A4 catalog table on os, one row per event. The margins are 36
    // points on the left, right and top and 18 at the bottom. os is not closed here; the caller
    // owns it.
    public void generatePdfCatalog(String title, String subTitle, String where, OutputStream os, String fontFile) throws IOException {
        Document document = new Document(PageSize.A4.rotate(), 36, 36, 36, 18);
        try{
            PdfWriter.getInstance(document, os);
            // IDENTITY_H with embedding set to true embeds the glyphs used, so the Chinese header
            // text and location names render without fonts installed on the reader's side.
            BaseFont bfcf = BaseFont.createFont(fontFile, BaseFont.IDENTITY_H, true);
            Font font = new Font(bfcf,12);
            HeaderFooter header = new HeaderFooter(new Phrase(title, new Font(bfcf, 20)), false);
            header.setAlignment(Element.ALIGN_CENTER);
            header.setBorder(Rectangle.NO_BORDER);
            document.setHeader(header);
            // The true flag makes HeaderFooter append the page number to the empty phrase, so the
            // footer shows only the number.
            HeaderFooter footer = new HeaderFooter(new Phrase("",font), true);
            footer.setAlignment(Element.ALIGN_CENTER);
            footer.setBorder(Rectangle.NO_BORDER);
            document.setFooter(footer);
            document.open();
            // Column count must equal the width array length and the sum of cells per row, or
            // cells shift into the wrong columns.
            Table datatable = new Table(17);
            datatable.setPadding(3);
            datatable.setSpacing(0);
            datatable.setBorder(Rectangle.NO_BORDER);
            // These are relative widths; they sum to 107, matching the setWidth percentage below,
            // so the table is wider than the text area.
            int headerwidths[] = {5,3,3,3,5,10,12,14,3,4,4,4,6,4,4,5,18};// percentage
            datatable.setWidths(headerwidths);
            datatable.setWidth(107); // percentage
            // The subtitle is one cell spanning all 17 columns. It sits above the header rows and
            // is not repeated by endHeaders.
            Cell cell_y_m = new Cell(new Phrase(subTitle, font));
            cell_y_m.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell_y_m.setColspan(17);
            cell_y_m.setBorder(Rectangle.NO_BORDER);
            datatable.addCell(cell_y_m);

            // The header is two rows built by changing the default span before each addCell. The
            // first row takes 1+4+3+1+3+5 = 17 columns: the cells with rowspan 2 occupy both rows,
            // and the colspan groups (time 4, position 3, magnitude 3) get their sub-labels in row
            // two.
            datatable.setDefaultCellBorderWidth(2);
            datatable.setDefaultHorizontalAlignment(Element.ALIGN_CENTER);
            datatable.setDefaultRowspan(2);
            datatable.addCell(new Phrase("序  号", font));
            datatable.setDefaultRowspan(1);
            datatable.setDefaultColspan(4);
            datatable.addCell(new Phrase("发震时间", font));
            datatable.setDefaultRowspan(1);
            datatable.setDefaultColspan(3); 
            datatable.addCell(new Phrase("震中位置", font));
            datatable.setDefaultRowspan(2);
            datatable.setDefaultColspan(1);
            datatable.addCell(new Phrase("位  号", font));
            datatable.setDefaultRowspan(1);
            datatable.setDefaultColspan(3);
            datatable.addCell(new Phrase("震级", font));
            datatable.setDefaultRowspan(2);
            datatable.setDefaultColspan(1);
            datatable.addCell(new Phrase("深度(km)", font));
            datatable.addCell(new Phrase("精  度", font));
            datatable.addCell(new Phrase("台数", font));
            datatable.addCell(new Phrase("资料来源", font));
            datatable.addCell(new Phrase("备注", font));

            // Row two fills the ten columns left open under the grouped cells: day, hour, minute,
            // second; latitude, longitude, place; ML, Md, Ms.
            datatable.setDefaultRowspan(1);
            datatable.setDefaultColspan(1);
            datatable.addCell(new Phrase("日", font));
            datatable.addCell(new Phrase("时", font));
            datatable.addCell(new Phrase("分", font));
            datatable.addCell(new Phrase("秒", font));
            datatable.addCell(new Phrase("纬度", font));
            datatable.addCell(new Phrase("经度", font));
            datatable.addCell(new Phrase("地点", font));
            datatable.addCell(new Phrase("ML", font));
            datatable.addCell(new Phrase("Md", font));
            datatable.addCell(new Phrase("Ms", font));
            // Rows added before endHeaders are repeated at the top of each new page.
            datatable.endHeaders();
            datatable.setDefaultRowspan(1);
            datatable.setDefaultColspan(1);
            // Spans are reset to 1 so every data cell occupies exactly one column. The thinner
            // border separates data from the header.
            datatable.setDefaultCellBorderWidth(1);

            int n=0;
            SimpleDateFormat dd = new SimpleDateFormat("dd");
            SimpleDateFormat HH = new SimpleDateFormat("HH");
            SimpleDateFormat mm = new SimpleDateFormat("mm");
            SimpleDateFormat ss = new SimpleDateFormat("ss");
            DecimalFormat mag_df = new DecimalFormat("0.0");
            DecimalFormat two_df = new DecimalFormat("00");
            DecimalFormat three_df = new DecimalFormat("000");
            em.flush();
            // The where text is inserted into JPQL after "where" and must be a condition over
            // alias e. The order by puts events in time order, with the fraction breaking ties
            // within a second. The flush just before makes pending changes in this persistence
            // context visible to the query.
            List<Catalog> lst = em.createQuery("select e from CatalogC e where "+where+" order by e.originTime, e.originTimeFrac").getResultList();
            for (Catalog c : lst) {
        		datatable.addCell(new Phrase(""+ ++n, font));
        		
        		java.util.Date sb = c.getOriginTime();
                int sb_ns = c.getOriginTimeFrac();
                // originTimeFrac is divided by 10 to give milliseconds, so 10 units equal one
                // millisecond. For example, a fraction of 4567 adds 457 ms.
                java.util.Date sbc = new java.util.Date(sb.getTime() + (int)Math.round(sb_ns/10.0));
                datatable.addCell(new Phrase(dd.format(sbc), font));
                datatable.addCell(new Phrase(HH.format(sbc), font));
                datatable.addCell(new Phrase(mm.format(sbc), font));
                // The tenths digit comes from the milliseconds in sbc. For example, 457 ms gives
                // 4.57, which rounds to 5, so the seconds cell reads "ss.5".
                String dotStr = Integer.toString(Math.round((sbc.getTime()%1000)/100.0f));
                // Fractions of 9500 or more (at least 0.95 s) take the other branch, because
                // rounding them to tenths would spill into the next second.
                if(sb_ns < 9500){
                	datatable.addCell(new Phrase(ss.format(sbc)+"."+dotStr, font));
                }else{//9999 1000 -> .0, rounded to the next whole second
                	// The time is rounded to the nearest whole second. For example, a fraction of
                	// 9600 adds 960 ms, so the value rounds up and prints as the next second with
                	// ".0". format accepts the long millisecond count as a Number.
                	long  v=sbc.getTime();
                	long  v1 = Math.round(v/1000.0);
                	long  v2 = v1 * 1000;
                	datatable.addCell(new Phrase(ss.format(v2)+".0", font));
                }
                
        		
        		double lat=c.getLat();
                // A latitude below -98 marks a missing epicentre. The longitude cell below is
                // blanked by the same latitude test, so both stay blank together and the row keeps
                // 17 cells.
                if (lat < -98.0) {
                    datatable.addCell("");
                } else {
                    // Minutes are rounded first and folded back into the degrees so a "60′" never
                    // appears. For example, 39.9917° gives 0.9917×60 = 59.5, which rounds to 60,
                    // so lat_c becomes 40.0 and prints as "40°00′".
                    double lat_c = (int) lat + Math.round((lat - (int) lat) * 60.0) / 60.0;
                    String str_lat = two_df.format((int) lat_c) + "°" + two_df.format(Math.round((lat_c - (int) lat_c) * 60.0)) + "′";
                    datatable.addCell(new Phrase(str_lat, font));
                }
        		
                // Tested against lat on purpose: both coordinate cells follow the latitude
                // sentinel.
                if (lat < -98.0) {
                    datatable.addCell("");
                } else {
                    double lon = c.getLon();
                    double lon_c = (int) lon + Math.round((lon - (int) lon) * 60.0) / 60.0;
                    String str_lon = three_df.format((int) lon_c) + "°" + two_df.format(Math.round((lon_c - (int) lon_c) * 60.0)) + "′";
                    datatable.addCell(new Phrase(str_lon, font));
                }
        		
        		datatable.addCell(new Phrase(c.getLocation(), font));
        		if(c.getEpicId() == null) 
                	datatable.addCell("");
        		else
        			 datatable.addCell(new Phrase(c.getEpicId(), font));
                
        		// getMag returns -99999.0 when the catalog has no magnitude of that type. Anything
        		// above -9999 is printed with one decimal, otherwise the cell is blank.
        		double ml = getMag(c, "ML");
        		if(ml > -9999.0)
        			datatable.addCell(new Phrase(mag_df.format(ml), font));
        		else
        			datatable.addCell("");
        		double md = getMag(c, "Md");
        		if(md > -9999.0)
        			datatable.addCell(new Phrase(mag_df.format(md), font));
        		else
        			datatable.addCell("");
        		double ms = getMag(c, "Ms");
        		if(ms > -9999.0)
        			datatable.addCell(new Phrase(mag_df.format(ms), font));
        		else
        			datatable.addCell("");
        		
        		
        		// A depth below -99998 means unknown and leaves a blank. Otherwise it prints as
        		// three digits, e.g. 10 becomes "010".
        		double depth = c.getDepth();
        		if(depth < -99998.0)
        			datatable.addCell("");
        		else
        			datatable.addCell(new Phrase(three_df.format(depth), font));
        		
        		if(c.getQloc() == null)
        			datatable.addCell("");
        		else
        			datatable.addCell(new Phrase(""+c.getQloc(), font));
        		// Prints the located-station count as two digits. getLocStn derives the count from
        		// the phases when the stored value is 0.
        		datatable.addCell(new Phrase(""+two_df.format(getLocStn(c)), font));
        		
                if(c.getSourceId() == null)
                	datatable.addCell("");
        		else
        			datatable.addCell(new Phrase(c.getSourceId(), font));
        		
                String comment = c.getRemark();
                if (comment == null) 
                    comment = "";
                
        		// The remark cell overrides the table's centred default and aligns left, so longer
        		// text reads naturally.
        		Cell comment_cell = new Cell(new Phrase(comment, font));
        		comment_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        		datatable.addCell(comment_cell);
            }
            // The table is added once, after all rows, so page breaks and the repeated header are
            // decided by iText over the whole table.
            document.add(datatable);
        }catch(DocumentException de) {
            // Document and font errors are logged, not rethrown. The method then closes the
            // document, so the caller receives whatever was written so far.
            logger.warn(de.getMessage());
        }catch(IOException ioe) {
            logger.warn(ioe.getMessage());
        }
        // Closing the document writes the PDF trailer to os.
        document.close();
    }

    // Writes one CRLF-terminated text line per event. The fields are: origin time to tenths,
    // latitude DDMM, longitude DDDMM, three-digit depth, ML, then the epicentre id, precision and
    // source digits written back to back, the station count and an E/B type flag. New catalogs
    // then get the source parameters, and the line ends with either single-station remark text or
    // the location.
    public void generateCatalog(String where, Writer wr, boolean isNewCatalog) throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
        DecimalFormat mag_df = new DecimalFormat("0.0");
        DecimalFormat depth_df = new DecimalFormat("000");
        DecimalFormat two_df = new DecimalFormat("00");
        DecimalFormat three_df = new DecimalFormat("000");
        em.flush();
        List<Catalog> lst = em.createQuery("select e from CatalogC e where "+where+" order by e.originTime, e.originTimeFrac").getResultList();
        for (Catalog c : lst) {
        	java.util.Date sb = c.getOriginTime();
        	int sb_fr = c.getOriginTimeFrac();
        	// The origin time is cut to a whole second before the fraction is added. Any
        	// milliseconds already stored are dropped, so the fraction alone sets the sub-second
        	// part. For example, 12:00:05.300 with a fraction of 1234 becomes 12:00:05.123.
        	java.util.Date sbc = new java.util.Date(sb.getTime()/1000*1000 + (int)Math.round(sb_fr/10.0));
        	 String dotStr = Integer.toString(Math.round((sbc.getTime()%1000)/100.0f));
        	 if(sb_fr < 9500){
        		 wr.write(sdf.format(sbc)+"."+dotStr);
        	 }else{//9999 1000 -> +1s  
        		 long  v=sbc.getTime();
        		 long  v1 = Math.round(v/1000.0);
        		 long  v2 = v1 * 1000;
        		 wr.write(sdf.format(v2)+".0");
        	 }
            wr.write(' ');
            double lat = c.getLat();
            // Four spaces keep the column as wide as the DDMM latitude. The longitude below uses
            // five spaces for DDDMM.
            if (lat < -98.0) {
                wr.write("    ");
            } else {
                double lat_c = (int) lat + Math.round((lat - (int) lat) * 60.0) / 60.0;
                // Same minute rounding as the PDF, but degrees and minutes are packed without
                // symbols. For example, 39.9917 becomes "4000".
                wr.write(two_df.format((int) lat_c) + two_df.format((int) Math.round((lat_c - (int) lat_c) * 60.0)));
            }
            wr.write(' ');
            if (lat < -98.0) {
                wr.write("     ");
            } else {
                double lon = c.getLon();
                double lon_c = (int) lon + Math.round((lon - (int) lon) * 60.0) / 60.0;
                wr.write(three_df.format((int) lon_c) + two_df.format((int) Math.round((lon_c - (int) lon_c) * 60.0)));
            }
            wr.write(' ');
            double depth = c.getDepth();
            // Three spaces match the width of the "000"-formatted depth.
            if (depth < -99998.0) {
                wr.write("   ");
            } else {
                wr.write(depth_df.format(depth));
            }
            wr.write(' ');
            // Five spaces stand in for "MLx.x" so later columns stay aligned when ML is missing.
            double ml = getMag(c, "ML");
            if(ml > -9999.0)
            	wr.write("ML"+mag_df.format(ml));
            else
            	wr.write("     ");
            wr.write(' ');
            // Two spaces hold the epicentre-id column when it is null. No separator is written
            // after it, so precision follows directly.
            if (c.getEpicId() == null)
                wr.write("  ");
            else
                wr.write(c.getEpicId());
            
            // A missing precision or one below the sentinel is written as "4". A non-null value
            // must parse as an integer, otherwise parseInt throws NumberFormatException and the
            // line is abandoned.
            if (c.getQloc() == null || Integer.parseInt(c.getQloc()) < -99998){
            	wr.write("4");
            }else{
            	wr.write(c.getQloc()+"");
            }

            // The source id is written as two digits, or "00" when missing. The same integer-parse
            // rule applies as for the precision.
            if (c.getSourceId() == null || Integer.parseInt(c.getSourceId()) < -99998){
            	wr.write("00");
            }else{
            	wr.write(two_df.format(Integer.parseInt(c.getSourceId())));
            }
            
            wr.write(' ');
            // The count is kept in used_stn because the end of the line depends on whether exactly
            // one station was used.
            int used_stn = getLocStn(c);
            wr.write(two_df.format(used_stn));
          
            wr.write(' ');
            // E is written only when the event type equals the literal text. Any other type gives
            // B.
            String eflag = c.getEqType();
            if (eflag.equals("天然地震")) 
                wr.write('E');
            else
                wr.write('B');
            // For new catalogs the source-parameter block goes between the type flag and the
            // trailing text.
            if(isNewCatalog){
            	handlNewCatalog(c, wr);
            }
            // A single-station location has no location name at the end. The remark is read
            // instead.
            if(used_stn == 1){
	            String comment = c.getRemark();
	            if (comment == null)
	                comment = "";
	            // Worked example: for "Place(ab:123)" the '(' is at index 5, so substring(9,12) is
	            // "123". The line gets "0123", a space, then "Place". Remarks without '(' or
	            // shorter than idx+7 characters give "0" and five spaces.
	            int idx = comment.indexOf('(');
	            // single-station location: text inside the parentheses goes first, the text before them after
	            if ( (idx == -1) || (comment.length() < (idx+7)) )
	            	wr.write("0"+"     ");
	            else {
	            	wr.write("0"+comment.substring(idx+4,idx+7));
	            	wr.write(' ');
	            	wr.write(comment.substring(0, idx));
	            }
            }else{
            	// Multi-station events get five spaces, keeping the same column as the "0xxx "
            	// prefix, then the location name.
            	wr.write("     ");
            	wr.write(c.getLocation());
            }


            // CRLF is written explicitly, so the line endings do not depend on the server
            // platform.
            wr.write("\r\n");
        }
    }

    // Appends the moment-magnitude fields from the Sourceparameter rows that reference this
    // catalog. The query binds the catalog id as a parameter.
    private void handlNewCatalog(Catalog c, Writer wr) throws IOException {
        // 月报单列处理
        List<Sourceparameter> lst = em.createQuery("select e from Sourceparameter e where e.catalog.id = :id").setParameter("id", c.getId()).getResultList();
        // When no source parameters exist nothing is appended, and the line continues straight to
        // the remark or location text.
        if (lst.size() == 0){
            return;
        }
        // Only the first row is used when several reference the same catalog.
        Sourceparameter sp = lst.get(0);
        // Fixed widths keep the columns aligned. For example, Mw 4.2, M0 1.5e15, stress drop 3.1
        // and radius 0.85 give " Mw4.2 1.500E+15  3.10    0.85".
        String buf = String.format(" Mw%3.1f %8.3E %5.2f %7.2f", sp.getMw(), sp.getM0(), sp.getStressDrop(), sp.getRadius());
        wr.write(buf);
    }

    // Writes the weekly text catalog. It differs from generateCatalog in several ways: the date
    // and time are joined with no space, ML comes before depth, and the epicentre id, precision
    // and source id run together after the depth. There is no type flag, and every line ends with
    // the location.
    public void generateWeekCatalog(String where, Writer wr) throws IOException {
        // Same layout as in generateCatalog, except date and time run together, e.g.
        // "20240101123005.1".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        DecimalFormat mag_df = new DecimalFormat("0.0");
        DecimalFormat depth_df = new DecimalFormat("000");
        DecimalFormat two_df = new DecimalFormat("00");
        DecimalFormat three_df = new DecimalFormat("000");
        em.flush();
        List<Catalog> lst = em.createQuery("select e from CatalogC e where "+where +" order by e.originTime, e.originTimeFrac").getResultList();
        for (Catalog c : lst) {
        	java.util.Date sb = c.getOriginTime();
        	int sb_fr = c.getOriginTimeFrac();
        	java.util.Date sbc = new java.util.Date(sb.getTime()/1000*1000 + Math.round(sb_fr/10.0f)); // avoid 53.0 as 540 .0; 999 ms rounding;
        	String dotStr = Integer.toString(Math.round((sbc.getTime()%1000)/100.0f));
           	if(sb_fr < 9500){
           		wr.write(sdf.format(sbc)+"."+ dotStr);
           	}else{//9999 1000 -> +1s  
           		long  v=sbc.getTime();
           		long  v1 = Math.round(v/1000.0);
           		long  v2 = v1 * 1000;
           		wr.write(sdf.format(v2)+".0");
           	}
            wr.write(' ');

            double lat = c.getLat();
            // The missing-coordinate test here uses -99998, not the -98 used by the other layouts.
            // The longitude is still blanked by the latitude test.
            if (lat < -99998.0) {
                wr.write("    ");
            } else {
                double lat_c = (int) lat + Math.round((lat - (int) lat) * 60.0) / 60.0;
                wr.write(two_df.format((int) lat_c) + two_df.format((int) Math.round((lat_c - (int) lat_c) * 60.0)));
            }
            wr.write(' ');
            if (lat < -99998.0) {
                wr.write("     ");
            } else {
                double lon = c.getLon();
                double lon_c = (int) lon + Math.round((lon - (int) lon) * 60.0) / 60.0;
                wr.write(three_df.format((int) lon_c) + two_df.format((int) Math.round((lon_c - (int) lon_c) * 60.0)));
            }
            wr.write(' ');

            // ML sits before depth in this layout, the reverse of generateCatalog.
            double ml = getMag(c, "ML");
            if(ml > -9999)
            	wr.write("ML" +mag_df.format(ml));
            else
            	wr.write("     ");
            wr.write(' ');
            

            double depth = c.getDepth();
            // An unknown depth is written as "000" instead of blanks, so the following id digits
            // stay in fixed positions.
            if (depth < -99998.0){
            	wr.write("000");
            }else{
            	wr.write(depth_df.format(depth));
            }
               
            // The epicentre id is parsed as an integer and written as two digits, "00" when
            // missing. It must be numeric when present.
            if(c.getEpicId() == null || Integer.parseInt(c.getEpicId()) < -99998)
            	wr.write("00");
            else
            	wr.write(two_df.format(Integer.parseInt(c.getEpicId())));
            // 定位精度
            if (c.getQloc() == null)
            	wr.write(' ');
            else
            	wr.write(c.getQloc());
            if( c.getSourceId() == null || Integer.parseInt(c.getSourceId()) < -99998)
            	wr.write("00");
            else 	
            	wr.write(two_df.format(Integer.parseInt(c.getSourceId())));
            
            wr.write(' ');
            // The location always ends the line here, even for single-station events.
            wr.write(c.getLocation());
            wr.write("\r\n");
        }
    }

    // Builds the per-event phase report PDF: a 19-column table where each event takes a block of
    // rows. The block holds one source row and then one row per phase, with the source parameters
    // listed down the third column. cataType selects the catalog entity queried.
    public void generatePdfReport(String title, String subTitle, String where, OutputStream os, String fontFile, char cataType) throws IOException{
        // Page height in data rows, used only to pad the last page with blank ruled rows.
        int nRowInPage = 21;
        int nRow=0, n=0; //row's number all  and catalog's number now;
        Document document = new Document(PageSize.A4.rotate());
        try {
            PdfWriter.getInstance(document, os);
            BaseFont bfcf = BaseFont.createFont(fontFile, BaseFont.IDENTITY_H, true);
            Font font = new Font(bfcf, 10.9f);
            Font fnt_title = new Font(bfcf, 20);
            Font fnt_sub = new Font(bfcf, 6);
            // fillPdfReportFrame opens the document and adds the header rows. It must come before
            // any data row is added.
            Table datatable = fillPdfReportFrame(document, title, subTitle, font, fnt_title, fnt_sub);

            em.flush();
            // I, A and R select CatalogI, CatalogA and CatalogR. Any other character falls back to
            // CatalogC, the same entity the catalog generators use.
            String select= "select e from CatalogC e where ";
            if(cataType == 'I')
            	 select= "select e from CatalogI e where ";
            else if(cataType == 'A')
            	select= "select e from CatalogA e where ";
            else if(cataType == 'R')
            	select= "select e from CatalogR e where ";
            else 
            	select= "select e from CatalogC e where ";
            
            List<Catalog> lst = em.createQuery(select + where +" order by e.originTime, e.originTimeFrac").getResultList();
            for (Catalog c : lst) {
                // Counts one row for the source plus getLocPha rows for phases. This total only
                // drives the padding below.
                nRow += (getLocPha(c)+1);// one row for the source plus one per phase
                String cata_id = c.getCataName();
                logger.info("process "+ n +": " + cata_id);
                // n is incremented before the fill, so the report numbers events from 1.
                n++;
            	fillOneCatalogReport(datatable, font, fnt_sub, n, c);
            }
            // pad the last page with blank rows
            int padRow = nRow % nRowInPage;
            for(int i =0; i< (nRowInPage - padRow); i++){
            	fillBlankCells(datatable, 19, 1);
            }
            // Everything is added at once, and cellsFitPage set in the frame keeps cells from
            // being split across pages.
            document.add(datatable);
        }
        catch(DocumentException de) {
            logger.warn(de.getMessage());
        }
        catch(IOException ioe) {
            logger.warn(ioe.getMessage());
        }
        document.close();
    }

	// Returns the magnitude value of the first phase at this network and station that carries the
	// requested magnitude type, compared ignoring case. Returns -99999 when none matches, and
	// callers test against -9999.
	private float getMag(List<Phase> phs, String netCode, String station, String mag) {
		float mv = -99999.0f;
		for(Phase p : phs){
			if(p.getChannelLocator().getNetCode().equals(netCode) &&  
					p.getChannelLocator().getStationCode().equals(station)){
				// loophole: stations have the same sta_name in diff nets or a station may be use as diff mags 
				if((p.getMagType() != null ) && p.getMagType().getId().equalsIgnoreCase(mag)){
					mv = p.getMagVal();
					break;
				}
			}
		}
		return mv;
	}

	// Reorders a catalog's phases station by station. Runs of consecutive phases with the same
	// network and station become one group, each group is sorted, and it is wrapped with the event
	// and station coordinates. The groups are sorted and flattened back into one list. Phases of
	// one station must be adjacent in c.getPhases(), or the station appears as several groups.
	private List<Phase> getPhases(List<Station> allSta, Catalog c) {
		List<Phase> lst = c.getPhases();
		int size = lst.size();
		// get(0) requires at least one phase. An event with no phases throws
		// IndexOutOfBoundsException here.
		Phase prevPhase = lst.get(0);
		
		List<PhaseParent> phaseParents = new ArrayList<PhaseParent>(); // 保存各个台站震中距
		
		List<PhaseChild> phaseChildren = new ArrayList<PhaseChild>();
	    for (int i=0; i<size; ++i) {
	        Phase curPhase = lst.get(i);
	        // Still on the same station: extend the current group. A change of network or station
	        // closes the group in the else branch.
	        if ( curPhase.getChannelLocator().getNetCode().equals(prevPhase.getChannelLocator().getNetCode()) && 
	             curPhase.getChannelLocator().getStationCode().equals(prevPhase.getChannelLocator().getStationCode()) ) {
	            phaseChildren.add(new PhaseChild(curPhase));
	            prevPhase = curPhase;
	        }else {	        	
	        	// The group is sorted before its first element is used to look up the station, so
	        	// the station comes from the group's first phase in PhaseChild order.
	        	Collections.sort(phaseChildren);
	        	Station sta = findStation(allSta, phaseChildren.get(0).getPhase()); // the most early 
	        	// The station is taken from allSta, and a phase whose network and station match no
	        	// Station makes findStation return null, so every grouped station must exist in
	        	// the station table.
	        	phaseParents.add(new PhaseParent(phaseChildren, c.getLat(), c.getLon(), sta.getBlockette050().getLatitude(), sta.getBlockette050().getLongitude()));
	            phaseChildren = new ArrayList<PhaseChild>();
	            phaseChildren.add( new PhaseChild(curPhase) );
	            prevPhase = curPhase;
	        }
	    }
	    // The loop never closes the last group, so it is sorted and added here.
	    Collections.sort(phaseChildren);
	    Station sta = findStation(allSta, phaseChildren.get(0).getPhase()); // the most early
	    phaseParents.add(new PhaseParent(phaseChildren, c.getLat(), c.getLon(), sta.getBlockette050().getLatitude(), sta.getBlockette050().getLongitude()));
	    // Parents are ordered by PhaseParent's own ordering before flattening, so the output order
	    // is parent order first, then child order.
	    Collections.sort(phaseParents);	
	    
	    List<Phase> newlst = new ArrayList<Phase>(); 
	    int count = 0;
	    int sizeParent = phaseParents.size(); // 台站数
	    for(int j = 0; j < sizeParent; j++){
	    	PhaseParent phaseParent = phaseParents.get(j);
	    	int sizeChild = phaseParent.getPhaseChildren().size();
		    for(int k=0; k< sizeChild; k++){
		        newlst.add(phaseParent.getPhaseChildren().get(k).getPhase());
		        count++;
		    }
		}
        // Logs the stored counts next to the recomputed ones, phases versus count and stations
        // versus sizeParent, so mismatches can be seen in the log.
        logger.info("checking: FORMER/NOW   locPha: " + c.getLocPha() + "/" + count +" locStn: " + c.getLocStn() + "/" + sizeParent);
        return newlst;
	}
	
    // Loads every Station row. Callers invoke it once per event, so large station tables are
    // reread for each event.
    private List<Station> findAllStation() {
        List<Station> allSta = (List<Station>)em.createQuery("select s from Station s  ").getResultList();
        return allSta;
	}

	// Linear scan for the first station whose blockette 050 network and station codes equal the
	// phase's. Returns null when no station matches.
	private Station findStation(List<Station> allSta, Phase p) {
    	Station sta=null;
		for(int i =0; i< allSta.size(); i++){
        	if( p.getChannelLocator().getNetCode().equals(allSta.get(i).getBlockette050().getNetworkCode()) && 
        		p.getChannelLocator().getStationCode().equals(allSta.get(i).getBlockette050().getStation()) ){  		                  
	        	sta = allSta.get(i);
	        	break;
        	} 
        }
		return sta;
	}

	// Same consecutive-station grouping as getPhases, but without station coordinates, so no
	// Station lookup is needed. The parents are returned as groups for the print layout. Like
	// getPhases, it requires at least one phase.
	private List<PhaseParent> getPhaseParentsAndChildren(Catalog c) {
		List<Phase> lst = c.getPhases();
		int size = lst.size();
		Phase prevPhase = lst.get(0);
		List<PhaseParent> phaseParents = new ArrayList<PhaseParent>();
		List<PhaseChild> phaseChildren = new ArrayList<PhaseChild>();
	    for (int i=0; i<size; ++i) {
	        Phase curPhase = lst.get(i);
	        if ( curPhase.getChannelLocator().getNetCode().equals(prevPhase.getChannelLocator().getNetCode()) && 
	             curPhase.getChannelLocator().getStationCode().equals(prevPhase.getChannelLocator().getStationCode()) ) {
	            phaseChildren.add(new PhaseChild(curPhase));
	            prevPhase = curPhase;
	        }else {
	        	Collections.sort(phaseChildren);
	            phaseParents.add(new PhaseParent(phaseChildren));
	            phaseChildren = new ArrayList<PhaseChild>();
	            phaseChildren.add( new PhaseChild(curPhase) );
	            prevPhase = curPhase;
	        }
	    }
	    Collections.sort(phaseChildren);
	    phaseParents.add(new PhaseParent(phaseChildren));
	    Collections.sort(phaseParents);
	    return phaseParents;
	}
	
	// Grouping identical to getPhases, but it returns the PhaseParent groups instead of a
	// flattened phase list.
	private List<PhaseParent> getPhaseParentsAndChildren(List<Station> allSta, Catalog c) {
		List<Phase> lst = c.getPhases();
		int size = lst.size();
		Phase prevPhase = lst.get(0);
		
		List<PhaseParent> phaseParents = new ArrayList<PhaseParent>(); // 保存各个台站震中距
		
		List<PhaseChild> phaseChildren = new ArrayList<PhaseChild>();
	    for (int i=0; i<size; ++i) {
	        Phase curPhase = lst.get(i);
	        if ( curPhase.getChannelLocator().getNetCode().equals(prevPhase.getChannelLocator().getNetCode()) && 
	             curPhase.getChannelLocator().getStationCode().equals(prevPhase.getChannelLocator().getStationCode()) ) {
	            phaseChildren.add(new PhaseChild(curPhase));
	            prevPhase = curPhase;
	        }else {	        	
	        	Collections.sort(phaseChildren);
	        	Station sta = findStation(allSta, phaseChildren.get(0).getPhase()); // the most early 
	        	phaseParents.add(new PhaseParent(phaseChildren, c.getLat(), c.getLon(), sta.getBlockette050().getLatitude(), sta.getBlockette050().getLongitude()));
	            phaseChildren = new ArrayList<PhaseChild>();
	            phaseChildren.add( new PhaseChild(curPhase) );
	            prevPhase = curPhase;
	        }
	    }
	    Collections.sort(phaseChildren);
	    Station sta = findStation(allSta, phaseChildren.get(0).getPhase()); // the most early
	    phaseParents.add(new PhaseParent(phaseChildren, c.getLat(), c.getLon(), sta.getBlockette050().getLatitude(), sta.getBlockette050().getLongitude()));
	    Collections.sort(phaseParents);	
        return phaseParents;
	}
	
	// Adds n empty cells, each spanning rowSpan rows. Only left and right borders are drawn, so
	// column lines run down through a block without horizontal rules.
	private void fillBlankCells(Table datatable, int n, int rowSpan) {
		for (int i= 0; i< n; i++){
			Cell cell = new Cell("");
			cell.setBorder(Rectangle.RIGHT + Rectangle.LEFT);
			cell.setRowspan(rowSpan);
			datatable.addCell(cell);
		}
	}

	private void fillOneCatalogReport(Table datatable, Font font, Font fnt_sub, int order, Catalog c) throws DocumentException {
		SimpleDateFormat MM_dd = new SimpleDateFormat("MM-dd");
		SimpleDateFormat HH_mm_ss= new SimpleDateFormat("HH-mm-ss");
		DecimalFormat df = new DecimalFormat("##0.00");
		DecimalFormat mag_df = new DecimalFormat("0.0");
                DecimalFormat dis_df = new DecimalFormat("####.0");
		// below is merged field
		fillOneCell(datatable, order+"", font, 1);
		java.util.Date sb = c.getOriginTime();
        int sb_ns = c.getOriginTimeFrac();
        // Here the fraction is divided with integer division, so it is truncated to whole
        // milliseconds. Only month and day are printed from it.
        java.util.Date sbc = new java.util.Date(sb.getTime() + sb_ns/10);
        fillOneCell(datatable, MM_dd.format(sbc), font, 1);
        
		Phrase[] srcCell= formatSource(c, font, fnt_sub);
		fillSource(datatable, srcCell[0], 1);
		// 1 + 1 + 1 + 16 = 19 cells complete the source row. Every row in the block must total 19,
		// or later cells shift columns.
		fillBlankCells(datatable, 16, 1);
		
		int n=0; // sequence_no
		String pre_stn_name="";
		// Stations are reloaded for every event because getPhases and the fallback lookup below
		// both need the full list.
		List<Station> allSta = findAllStation();
		List<Phase> phs = getPhases(allSta, c);
		for(Phase p : phs){
			//HPB filed
			fillBlankCells(datatable, 2, 1);
			n++;
			// The n-th source line sits beside the n-th phase. srcCell therefore needs at least as
			// many entries as there are phases plus one.
			fillSource(datatable, srcCell[n], 1);
			String stn_name = p.getChannelLocator().getStationCode();
			// Only the station code is compared with the previous row. A repeated station leaves
			// the station and instrument columns blank, so each station name appears once per run.
			if(pre_stn_name.equals(stn_name)){
				fillBlankCells(datatable, 2, 1);
			}else{
			   // The station valid at the origin time is preferred. The fallback is the first
			   // station with matching codes regardless of its dates.
			   Station sta = findStationBy(p.getChannelLocator().getNetCode(), p.getChannelLocator().getStationCode(), c.getOriginTime()); // See link with station and event time.
			   if (sta == null)
				   sta = findStation(allSta, p);
				String cname = null;
		        // The station info's stored name is used when present, otherwise the blockette 050
		        // station code.
		        if (sta.getStationInfo() == null) {
		            cname = sta.getBlockette050().getStation(); 
		        } else {
		            cname = sta.getStationInfo().getStaCname(); 
		            if (cname == null) 
		                cname = sta.getBlockette050().getStation(); 
		        }
			   fillOneCell(datatable, cname, font, 1);
			   // The instrument text comes from the station's first channel. For example,
			   // "ABCDEFGH/xyz" is cut at '/' to "ABCDEFGH" and then to six characters, "ABCDEF".
			   String instrument = sta.getChannel().get(0).getBlockette052().getInstrument().getDescription();
			   int idx = instrument.indexOf('/');
	           if (idx != -1) 
	        	   instrument = instrument.substring(0, idx); //HYB-1BR; 
	           int len = instrument.length();
	           instrument = instrument.substring(0, Math.min(6, len)); //ST-1B; 
	           fillOneCell(datatable, instrument, font, 1);
			}
			String phase_name = p.getPhaseName().toUpperCase();
			String clarity = p.getClarity();
			if (clarity == null)
				clarity="";
			
			String wsign = p.getWsign(); 
			if (wsign == null)
				wsign="";
			
			// A clarity of "(" prints the phase name inside parentheses and drops the sign. Any
			// other clarity is prefixed, and the sign is suffixed.
			if(clarity.equals("(")){
				fillOneCell(datatable, "("+phase_name +")", font, 1); 
			}else{
				fillOneCell(datatable, clarity +phase_name + wsign, font, 1);				
			}
		
			java.util.Date pt = p.getPhaseTime();
			int pt_ns = p.getPhaseTimeFrac();
			// Arrival time uses the same tenths rounding as origin time. A fraction of 9500 or
			// more prints as the next whole second with ".0".
			java.util.Date ptc = new java.util.Date(pt.getTime() + Math.round(pt_ns/10.0f));
			String dotStr = Integer.toString(Math.round((ptc.getTime()%1000)/100.0f));
            if(pt_ns < 9500){
            	fillOneCell(datatable, HH_mm_ss.format(ptc)+"."+ dotStr, font, 1);
            }else{//9999 1000 -> .0  
             	long  v=ptc.getTime();
             	long  v1 = Math.round(v/1000.0);
             	long  v2 = v1 * 1000;
             	fillOneCell(datatable, HH_mm_ss.format(v2)+".0", font, 1);
             }
			
			// The four distance and magnitude cells are filled only on the first row of a station.
			// Other rows get four blanks.
			if(! pre_stn_name.equals(stn_name)){
				// For a single-station location the distance cell stays empty, and the catalog's
				// own ML, Md and Ms are shown in place of station values.
				if(getLocStn(c) == 1){ // single-station location: use the catalog magnitudes
					fillOneCell(datatable, "" , font, 1);
					double Ml = getMag(c, "ML");
	                if (Ml < -99998.0){
	                	fillOneCell(datatable, " " , font, 1); 
	                }else{
	                	fillOneCell(datatable, mag_df.format(Ml), font, 1);
	                }
	                
	                double Md = getMag(c, "Md");
	                if (Md < -99998.0){
	                	fillOneCell(datatable, " ", font, 1); 
	                }else {
	                	fillOneCell(datatable, mag_df.format(Md) , font, 1);
	                }
	                
	                double Ms = getMag(c, "Ms");
	                if (Ms < -99998.0){
	                	fillOneCell(datatable, " ", font, 1);
	                }else{
	                	fillOneCell(datatable, mag_df.format(Ms), font, 1);
	                }
				}else{	
	                // Multi-station: the epicentral distance is followed by the station's
	                // magnitudes, looked up among the reordered phases.
	                fillOneCell(datatable, dis_df.format(p.getDistance()), font, 1);
	                
	                float ml = getMag(phs, p.getChannelLocator().getNetCode(), p.getChannelLocator().getStationCode(), "ML");
	                if (ml > -9999.0f){
	                	fillOneCell(datatable, mag_df.format(ml), font, 1);
	                }else{
	                	fillOneCell(datatable, " ", font, 1);
	                }
	                float md = getMag(phs, p.getChannelLocator().getNetCode(), p.getChannelLocator().getStationCode(), "Md");
	                if (md > -9999.0f){
	                	fillOneCell(datatable, mag_df.format(md), font, 1);
	                }else{
	                	fillOneCell(datatable, " ", font, 1);
	                }
	                float ms = getMag(phs, p.getChannelLocator().getNetCode(), p.getChannelLocator().getStationCode(), "Ms");
	                if (ms > -9999.0f){
	                	fillOneCell(datatable, mag_df.format(ms), font, 1);
	                }else{
	                	fillOneCell(datatable, " ", font, 1);
	                }
				}
             //----- 震  级------	 
			}else{
				fillBlankCells(datatable, 4, 1);
			}
			//----周期、振幅项--------
			String phase_type = p.getPhaseType();
			// Amplitude phases place period and amplitude under the component named by the last
			// letter of the phase name. N fills cells 1–2, E fills 3–4 and Z fills 5–6 of the
			// eight, and the rest stay blank.
			if (phase_type.equals("amp")) {
				if (phase_name.endsWith("N")) {
					fillOneCell(datatable, df.format(p.getPeriod()), font, 1);
					fillOneCell(datatable, df.format(p.getAmp()), font, 1);
					fillBlankCells(datatable, 6, 1);
				}
				else if (phase_name.endsWith("E")) {
					fillBlankCells(datatable, 2, 1);
					fillOneCell(datatable, df.format(p.getPeriod()), font, 1);
					fillOneCell(datatable, df.format(p.getAmp()), font, 1);
					fillBlankCells(datatable, 4, 1);
				}
				else if (phase_name.endsWith("Z")) {
					fillBlankCells(datatable, 4, 1);
					fillOneCell(datatable, df.format(p.getPeriod()), font, 1);
					fillOneCell(datatable, df.format(p.getAmp()), font, 1);
					fillBlankCells(datatable, 2, 1);
				}
			}else{
				fillBlankCells(datatable, 8, 1);
			}
			// The station code is kept so the next phase can tell whether it continues the same
			// station.
			pre_stn_name = stn_name;
		}
		// add blank line at ending of one event
		for(int i = n +1; i < srcCell.length; i++){
			fillBlankCells(datatable, 2, 1);
			fillSource(datatable, srcCell[i], 1);
			fillBlankCells(datatable, 16, 1);
		}
	}

	// Text cell with side borders only, vertically centred and spanning rowSpan rows. The
	// horizontal alignment comes from the table default, which is centred.
	private void fillOneCell(Table datatable, String text, Font font,
			int rowSpan) throws DocumentException {
		Cell cell = new Cell(new Phrase(text, font));
		cell.setBorder(Rectangle.RIGHT + Rectangle.LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setRowspan(rowSpan);
		datatable.addCell(cell);
	}
	
	// Like fillOneCell but left-aligned, so the source lines (origin, coordinates, magnitudes)
	// line up on their labels.
	private void fillSource(Table datatable, Phrase phrase,int rowSpan) throws DocumentException {
		Cell cell = new Cell(phrase);
		cell.setBorder(Rectangle.RIGHT + Rectangle.LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setRowspan(rowSpan);
		datatable.addCell(cell);
	}

	// Sets the title header and the page-number footer, opens the document and builds the
	// three-row header of the 19-column report table. Header and footer must be set before open,
	// so this must run before anything else touches the document.
	private Table fillPdfReportFrame(Document document, String title, String subTitle, Font font, Font fnt_title, Font font_sub) throws DocumentException {
		HeaderFooter header = new HeaderFooter(new Phrase(title, fnt_title), false);
        header.setAlignment(Element.ALIGN_CENTER);
        header.setBorder(Rectangle.NO_BORDER);
        document.setHeader(header);
        HeaderFooter footer = new HeaderFooter(new Phrase("", font), true);
        footer.setAlignment(Element.ALIGN_CENTER);
        footer.setBorder(Rectangle.NO_BORDER);
        document.setFooter(footer);
        document.open();
        Table datatable = new Table(19);
        datatable.setPadding(0);
        // cellsFitPage stops iText from splitting a cell across a page break, so each report row
        // stays whole.
        datatable.setCellsFitPage(true);
        datatable.setBorder(Rectangle.BOTTOM);
        // The relative widths sum to 100, matching the 100% table width.
        int headerwidths[] = {4,5,12,6,5,4,10,6,3,3,3,5,6,5,6,4,5,4,4};// percentage  
        datatable.setWidths(headerwidths);
        datatable.setWidth(100); // percentage
        Cell cell_y_m = new Cell(new Phrase(subTitle, font));
        cell_y_m.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell_y_m.setColspan(19);
        cell_y_m.setBorder(Rectangle.NO_BORDER);
        datatable.addCell(cell_y_m);
        
        datatable.setDefaultCellBorderWidth(2);
        datatable.setDefaultHorizontalAlignment(Element.ALIGN_CENTER);
        // Row one: seven cells spanning all three header rows, distance also spanning three rows,
        // magnitude over 3 columns and 2 rows, period/velocity over 6 columns, and duration over 2
        // columns and 2 rows, for 7+1+3+6+2 = 19 columns.
        datatable.setDefaultRowspan(3);
        datatable.addCell(new Phrase("序    号", font));//4
        datatable.addCell(new Phrase("日    期", font));//5
        datatable.addCell(new Phrase("\n地震参数", font));//12
        
        datatable.addCell(new Phrase("\n台  站", font));//6
        datatable.addCell(new Phrase("\n仪器", font)); //5
        datatable.addCell(new Phrase("\n震相", font));  //4
        datatable.addCell(new Phrase("震相到时\nHH-mm-ss", font));  //10
        
        datatable.setDefaultRowspan(3);
        datatable.addCell(new Phrase("震  中\n距(km)", font)); // 6
        datatable.setDefaultRowspan(2);
        datatable.setDefaultColspan(3);
        datatable.addCell(new Phrase("震级", font));
        datatable.setDefaultRowspan(1);
        datatable.setDefaultColspan(6);
        datatable.addCell(new Phrase("周期与地动速度", font));
        datatable.setDefaultRowspan(2);
        datatable.setDefaultColspan(2);
        datatable.addCell(new Phrase("持续时间与\n衰减双振幅", font));
        
        // Row two: the north-south, east-west and vertical labels, each spanning two columns, sit
        // under the six period/velocity columns.
        datatable.setDefaultRowspan(1);
        datatable.setDefaultColspan(2);
        datatable.addCell(new Phrase("南  北", font));
        datatable.addCell(new Phrase("东  西", font));
        datatable.addCell(new Phrase("垂  直", font));
        
        // Row three: the 11 single-column unit labels fill the remaining cells: three magnitudes,
        // T and A for each component, then t and D.
        datatable.setDefaultRowspan(1);
        datatable.setDefaultColspan(1);
        datatable.addCell(new Phrase("ML", font));
        datatable.addCell(new Phrase("Md", font));
        datatable.addCell(new Phrase("Ms", font));
        datatable.addCell(new Phrase("T(s)", font));
        datatable.addCell(new Phrase("A(um/s)", font));
        datatable.addCell(new Phrase("T(s)", font));
        datatable.addCell(new Phrase("A(um/s)", font));
        datatable.addCell(new Phrase("T(s)", font));
        datatable.addCell(new Phrase("A(um/s)", font));
        datatable.addCell(new Phrase("t(s)", font));
        datatable.addCell(new Phrase("D(mm)", font));
        
        // The three label rows become the repeating page header. Spans are reset so data cells
        // occupy one column each.
        datatable.endHeaders();
        datatable.setDefaultRowspan(1);
        datatable.setDefaultColspan(1);
        datatable.setDefaultCellBorderWidth(1);
		return datatable;
		
	}
	
	// Builds the source lines shown down the third column of an event block: origin time,
	// latitude, longitude, ML, Md, Ms, depth, precision and location, each only if present. The
	// result is padded with empty phrases to at least max(locPha+1, 6) entries.
	private Phrase[] formatSource(Catalog c,  Font fnt_norm, Font fnt_sub) {
		SimpleDateFormat HH_mm_ss =new SimpleDateFormat("HH:mm:ss");
		DecimalFormat mag_df = new DecimalFormat("0.0");
		DecimalFormat two_df = new DecimalFormat("00");
		DecimalFormat three_df = new DecimalFormat("000");

		//----------- 震源参数 -----------
		int num= getLocPha(c); 
		// One row per phase plus the source row, but at least six, so the block always has room
		// for the main source lines.
		num++;
		if(num < 6 ) 
			num = 6; // at least six rows
		// The array allows nine entries even when num is smaller, since up to nine lines can be
		// filled below before the copy trims it.
		Phrase[] srcCell = new Phrase[Math.max(num, 9)]; // up to nine source cells are filled below
		int n=0;
		
		java.util.Date sb = c.getOriginTime();
        int sb_ns = c.getOriginTimeFrac();
        java.util.Date sbc = new java.util.Date(sb.getTime() + Math.round(sb_ns/10.0f));
        String dotStr = Integer.toString(Math.round((sbc.getTime()%1000)/100.0f));
        if(sb_ns < 9500){
        	srcCell[n++] = new Phrase("O: "+HH_mm_ss.format(sbc)+"."+dotStr, fnt_norm);
        }else{//9999 1000 -> .0  
       	 long  v=sbc.getTime();
       	 long  v1 = Math.round(v/1000.0);
       	 long  v2 = v1 * 1000;
       	srcCell[n++] = new Phrase("O: "+HH_mm_ss.format(v2)+".0", fnt_norm);
        }
        
        
        double lat = c.getLat();
        // Latitude is listed only when above -98, while longitude uses -998 below. Either can
        // appear without the other.
        if (lat > -98.0) {
        	String str_lat = "ψ";
        	Phrase phrs_lat = new Phrase(str_lat, fnt_norm);
        	// N or S is added as a smaller chunk lowered by 2 points, forming a subscript to the
        	// symbol. Zero counts as south.
        	if ( lat > 0 )          
        		phrs_lat.add(new Chunk("N", fnt_sub).setTextRise(-2));
        	else
        		phrs_lat.add(new Chunk("S", fnt_sub).setTextRise(-2));
        	double lat_c = (int) lat + Math.round((lat - (int) lat) * 60.0) / 60.0;
        	phrs_lat.add(new Chunk(" " + two_df.format((int) lat_c) + "°" + two_df.format(Math.round((lat_c - (int) lat_c) * 60.0)) + "′", fnt_norm));
        	srcCell[n++] = phrs_lat;	
        }
        
        double lon = c.getLon();
        if (lon > -998.0) {
        	String str_lon = "λ";
        	Phrase phrs_lon = new Phrase(str_lon, fnt_norm);
        	if ( lon > 0 )   
        		phrs_lon.add(new Chunk("E", fnt_sub).setTextRise(-2)); //setTextRise(top2base)
        	else
        		phrs_lon.add(new Chunk("W", fnt_sub).setTextRise(-2));
        	double lon_c = (int) lon + Math.round((lon - (int) lon) * 60.0) / 60.0;
        	phrs_lon.add(new Chunk(" " + three_df.format((int) lon_c) + "°" + two_df.format(Math.round((lon_c - (int) lon_c) * 60.0)) + "′", fnt_norm));
        	srcCell[n++] = phrs_lon;
        }
        
        double ml = getMag(c, "ML");
        if (ml > -99998){
        	Phrase phrs_Ml = new Phrase("M", fnt_norm);
        	phrs_Ml.add(new Chunk("L", fnt_sub).setTextRise(-2));
        	phrs_Ml.add(new Chunk(": "+ mag_df.format(ml) , fnt_norm));
        	srcCell[n++] = phrs_Ml; 
        }
        double md =  getMag(c, "Md");
        if (md > -99998){
        	Phrase phrs_Md = new Phrase("M", fnt_norm);
        	phrs_Md.add(new Chunk("d", fnt_sub).setTextRise(-2));
        	phrs_Md.add(new Chunk(": "+ mag_df.format(md) , fnt_norm));
        	srcCell[n++] = phrs_Md;
        }
            
        double ms = getMag(c, "Ms");
        if (ms > -99998){
        	Phrase phrs_Ms = new Phrase("M", fnt_norm);
        	phrs_Ms.add(new Chunk("s", fnt_sub).setTextRise(-2));
        	phrs_Ms.add(new Chunk(": "+ mag_df.format(ms), fnt_norm));
        	srcCell[n++] = phrs_Ms;   
        }

        double depth = c.getDepth();
        if (depth > -99998.0) {
        	// Depth is rounded to whole kilometres and padded to three digits. For example, 9.6
        	// becomes "H: 010(km)".
        	String depthText = "H: " + three_df.format(Math.round(depth)) + "(km)";
        	srcCell[n++] = new Phrase(depthText, fnt_norm);
        }
        
        // Precision must parse as an integer when not null. Values at or below the sentinel are
        // omitted.
        if(c.getQloc() != null &&  Integer.parseInt(c.getQloc()) > -99998){
        	String qloc = "精度: " + c.getQloc();
        	srcCell[n++] = new Phrase(qloc, fnt_norm);
        }
        // A warning names the catalog when the filled lines reach the reserved row count. The
        // location line then makes the block longer than planned.
        if(n >= num) 
        	logger.warn(c.getCataName());
        // The location name is always the final filled line.
        srcCell[n++] = new Phrase(c.getLocation(), fnt_norm);
        
        for(int i = n; i < num; i++){
        	srcCell[i] = new Phrase("");
        }
        
        // The result is trimmed to num entries, or to n when more lines were filled, so trailing
        // array slots never reach the table.
        return Arrays.copyOf(srcCell, Math.max(num, n));
    }
    
    // Returns the value of the first magnitude whose type id equals magType, ignoring case.
    // Returns -99999.0 when there is none, and callers treat values below -9999 or -99998 as
    // absent.
    private double getMag(Catalog c, String magType){
    	Collection<Mag> mags = c.getMags();
        boolean found = false; 
        Mag M= null;
        for (Mag m : mags) {
        	 if ( m.getMagType().getId().equalsIgnoreCase(magType) ) {
                        found = true;
                        M = m;
                        break;
                }
        }
        if(found){
        	return M.getMagVal();
        }else{
        	return -99999.0;
        }
    }
    
    // Returns the located-station count. When the stored value is 0, it counts distinct
    // "net/station" keys over all phases, logs a warning whenever that count is non-zero, and
    // stores it on the catalog so later calls reuse it.
    private int getLocStn(Catalog c) { // computed from the phases when c.locStn is unset
		int orig = c.getLocStn();
		if(orig == 0){
			HashSet<String> hs = new HashSet<String>();
			for(Phase p : c.getPhases()){ //need filter by isUsed
				// Combining network and station in the key keeps stations with the same code in
				// different networks apart.
				hs.add( p.getChannelLocator().getNetCode()+"/"+p.getChannelLocator().getStationCode());
			}
			if(hs.size() != orig){
				logger.warn("sanity check failt: the number of location station is incorrect for: "+c.getCataName());
			}
			c.setLocStn(hs.size());
		}
		return c.getLocStn();
	}
    
    
    // Same pattern for the phase count: a stored 0 is replaced by the number of phases, with a
    // warning when that number is non-zero.
    private int getLocPha(Catalog c) {
		int orig = c.getLocPha();
		if(orig == 0){
			int n = c.getPhases().size(); //need filter by isUsed
			if(orig != n){
				logger.warn("sanity check failt: the number of location phase is incorrect for: "+c.getCataName());
			}
			c.setLocPha(n);
		}
		return c.getLocPha();
	}
    
    // Finds the station with these codes whose blockette 050 period contains validDate. The start
    // must be before the date and the end after it or null, and both comparisons are strict.
    // Returns the first match or null.
    private Station findStationBy(String net, String sta, java.util.Date validDate) {
        List<Station> lst = em.createQuery("select s from Station s where s.blockette050.networkCode=:net and s.blockette050.station=:sta and ((s.blockette050.startTime < :validDate and s.blockette050.endTime > :validDate) or (s.blockette050.startTime < :validDate and s.blockette050.endTime is null)  )")
        .setParameter("net", net)
        .setParameter("sta", sta)
        .setParameter("validDate", validDate, TemporalType.TIMESTAMP)
        .getResultList()      	
        ;
        if (lst.size() == 0)
            return null;
        return lst.get(0);
    }
    
    //------------------ For MSDP Client -----------------------
    /***
     * 获取地震目录数据 
     */
    public List<Catalog> findCatalog(String where) {
        // Same catalog query as the report generators, returned to the client without formatting.
        List<Catalog> lst = em.createQuery("select e from CatalogC e where "+where+" order by e.originTime, e.originTimeFrac").getResultList();
        return lst;
    }

    /** 
     * 获取网络参数 
     */
    public NetworkInfo findNetworkInfo() {
        // Takes the NetworkInfo with the lowest id. An empty table makes get(0) throw.
        NetworkInfo ninfo = (NetworkInfo)em.createQuery("select e from NetworkInfo e   order by e.id").getResultList().get(0);
        return ninfo;
    }
    
    /**
     * 获取通道字典
     * @param id 通道ID
     * @return 返回通道字典
     */
    public Channel findChannelById(long id) {
        // find returns null for an unknown id. The calls below touch the response list and channel
        // info while the persistence context is open, so lazily mapped data is loaded before the
        // entity leaves the bean.
        Channel chn = em.find(Channel.class, id);
        if (chn != null) {
            if (chn.getResponse() != null)
            {
                chn.getResponse().size();
                chn.getChannelInfo();
            }
        }
        return chn;
    }

    /**
     * 获取测点字典
     * @param id 测点ID
     * @return 返回测点字典
     */
    public Station findStationById(long id) {
        // Touching the channel list loads it before the station is returned.
        Station sta = em.find(Station.class, id);
        if (sta != null) {
            sta.getChannel().size();
        }
        return sta;
    }

    /**
     * 获取测点列表（网络名称来约束 ）
     * @param netCode 网络名称
     * @return 返回测点列表
     */
    public Collection<Station> findStaListByNetwork(String netCode) {
        Collection<Station> staList = null;
        // A blank or whitespace-only network code returns every station, ordered by id like the
        // filtered query.
        if (netCode.trim().length() != 0) {
            staList = em.createQuery("select e from Station e where e.blockette050.networkCode = :netCode  order by e.id").setParameter("netCode", netCode).getResultList();
        }
        else {
            staList = em.createQuery("select e from Station e   order by e.id").getResultList();
        }
        return staList;
    }

    /**
     * 获取仪器
     * @param id 仪器ID
     * @return 返回仪器
     */
    public InstrDic findInstrDicById(long id) {
        // Loads the instrument's channels and each channel's responses, so the whole tree is
        // available to the caller.
        InstrDic inst = em.find(InstrDic.class, id);
        if (inst != null) {
            inst.getChannel().size();
            for (Channel chan : inst.getChannel()) {
                chan.getResponse().size();
            }
            return inst;
        }
        return inst;
    }
	
 // --------------- For JOpens interface Export -------------
	
	private String blank = " ";
	// Export target shared by the export helpers. Each public write* method assigns a new writer
	// before calling them and closes it at the end; helpers called without one have nothing to
	// print to.
	private PrintWriter wr;
	// Date, time-with-milliseconds and whole-second formats reused by every export line.
	private SimpleDateFormat dateFt = new SimpleDateFormat("yyyy/MM/dd");
	private SimpleDateFormat timeFt = new SimpleDateFormat("HH:mm:ss.SS");
	private SimpleDateFormat timeFt10 = new SimpleDateFormat("HH:mm:ss");
	
	// Dispatches on the exact export type name. An unrecognised name writes no file and raises no
	// error.
	public void write(String exportType, String where, String fileName)	throws IOException {
		
		if (exportType.equals("catalogBasic")) {
			writeCatalogBasic(where, fileName);
		}
		if (exportType.equals("catalogFull")) {
			writeCatalogFull(where, fileName);
		}
		if (exportType.equals("bulletin")) {
			writeBulletin(where, fileName);
		}
		if (exportType.equals("bulletinPrint")) {
			writeBulletinPrint(where, fileName);
		}
	}
	
	// Basic catalog file: a volume line, a network line, the HBO column header, then one DBO line
	// per event.
	public void writeCatalogBasic(String where, String fileName) throws IOException {
		wr = new PrintWriter(new FileWriter(reportFile(fileName)));
		writeVI0("Catalog_basic", 1.0f);
		NetworkInfo ni = findNetworkInfo();
		writeVI1(ni);
		writeHBO();
		List<Catalog> cataList = findCatalog(where);
		writeCatalogData(cataList, false);
		wr.close();
	}

	// Full catalog: the basic layout plus the HEO and HMB headers, with DEO and DMB lines after
	// each DBO line.
	public void writeCatalogFull(String where, String fileName) throws IOException {
		wr = new PrintWriter(new FileWriter(reportFile(fileName)));
		writeVI0("Catalog_full", 1.0f);
		NetworkInfo ni = findNetworkInfo();
		writeVI1(ni);
		writeHBO();
		writeHEO();
		writeHMB();
		List<Catalog> cataList = findCatalog(where);
		writeCatalogData(cataList, true);
		wr.close();
	}

	// Full bulletin: volume and network lines, then the HSB header and one DSB line per station.
	// The HBO, HEO, HMB and HPB headers follow, and then for each event its DBO, DEO, DMB and DBP
	// phase lines.
	public void writeBulletin(String where, String fileName) throws IOException {
		wr = new PrintWriter(new FileWriter(reportFile(fileName)));
		writeVI0("Bulletin", 1.0f);
		NetworkInfo ni = findNetworkInfo();
		writeVI1(ni);
		writeHSB();
		// An empty network code selects every station.
		List<Station> staList = (List<Station>) findStaListByNetwork("");
		writeDSB(staList);
		writeHBO();
		writeHEO();
		writeHMB();
		writeHPB();
		List<Catalog> cataList = findCatalog(where);
		writeBulletin(cataList);
		logger.info("观测报告... 生成");
		wr.close();
	}
	
	// Printable bulletin with no volume or header lines: only event summaries and phase tables.
	public void writeBulletinPrint(String where, String fileName) throws IOException {
		wr = new PrintWriter(new FileWriter(reportFile(fileName)));
		List<Catalog> cataList = findCatalog(where);
		writeBulletinPrint(cataList);
		logger.info("观测报告-打印版... 生成");
		wr.close();
	}
	
	// Each event produces a DBO line and its DEO and DMB lines, then its phases in getPhases order
	// as DBP lines. All stations are reloaded per event for that grouping.
	public void writeBulletin(List<Catalog> lst) throws IOException {
		for (Catalog c : lst) {
			logger.info("cataId " + c.getId());
			wr.printf("%-3s", "DBO");
			wr.print(" ");
			wr.printf("%-2s", c.getNetCode());
			wr.print(" ");
			wr.printf("%-10s", dateFt.format(c.getOriginTime()));
			wr.print(" ");
			
			java.util.Date sb = c.getOriginTime();
			int sb_ns = c.getOriginTimeFrac();
			// Origin time plus the fraction, rounded to whole milliseconds. disposeTime then cuts
			// it to hundredths.
			java.util.Date sbc = new java.util.Date(sb.getTime() + Math.round(sb_ns/10.0f));
			wr.printf("%-11s", disposeTime(sbc));
			
			wr.print(" ");
			// disposeFloat blanks both sentinels and exact zero, so a latitude of exactly 0 prints
			// as spaces.
			wr.printf("%7s", disposeFloat(c.getLat(), 7, "0.000"));
			wr.print(" ");
			wr.printf("%8s", disposeFloat(c.getLon(), 9, "0.000"));
			wr.print(" ");
			wr.printf("%3s", disposeFloat(c.getDepth(), 3, "##"));
			wr.print(" ");
			wr.printf("%5s", c.getMSource());
			wr.print(" ");
			// The magnitude column shows c.getM() converted through Ms2ML, e.g. 4.57 becomes 5.0.
			wr.printf("%4s", disposeFloat(Ms2ML(c.getM()), 4, "0.0"));
			wr.print(" ");
			wr.printf("%3s", disposeFloat(c.getRms(), 3, "0.0"));
			wr.print(" ");
			wr.printf("%-1s", c.getQloc());
			wr.print(" ");
			wr.printf("%-3s", c.getSumStn());
			wr.print(" ");
			wr.printf("%-3s", c.getLocStn());
			wr.print(" ");
			
			String eqTypeCode =  EqType.getName(c.getEqType());
			wr.printf("%-2s", eqTypeCode);
			wr.print(" ");
			wr.printf("%2s", c.getEpicId());
			wr.print(" ");
			wr.printf("%2s", c.getSourceId());
			wr.print(" ");
			wr.printf("%-16s", c.getLocation());
			wr.println();
			
			// The DEO block is written before the phases, so each event's lines stay contiguous.
			writeDEO(c);
			List<Station> allSta = findAllStation();
			List<Phase> phases = getPhases(allSta, c);
			writePhases(phases);
		}
	}
	
	// Writes the same DBO line as writeBulletin, except that RMS is four characters wide. With
	// more set, each event's DEO and DMB lines follow.
	private void writeCatalogData(List<Catalog> lst, boolean more) {
		for (Catalog c : lst) {
			logger.info("cataId " + c.getId());
			wr.printf("%-3s", "DBO");
			wr.print(" ");
			wr.printf("%-2s", c.getNetCode());
			wr.print(" ");
			wr.printf("%-10s", dateFt.format(c.getOriginTime()));
			wr.print(" ");
			
			java.util.Date sb = c.getOriginTime();
			int sb_ns = c.getOriginTimeFrac();
			java.util.Date sbc = new java.util.Date(sb.getTime() + Math.round(sb_ns/10.0f));
			wr.printf("%-11s", disposeTime(sbc));
			
			wr.print(" ");
			wr.printf("%7s", disposeFloat(c.getLat(), 7, "0.000"));
			wr.print(" ");
			wr.printf("%8s", disposeFloat(c.getLon(), 9, "0.000"));
			wr.print(" ");
			wr.printf("%3s", disposeFloat(c.getDepth(), 3, "##"));
			wr.print(" ");
			wr.printf("%5s", c.getMSource());
			wr.print(" ");
			wr.printf("%4s", disposeFloat(Ms2ML(c.getM()), 4, "0.0"));
			wr.print(" ");
			wr.printf("%4s", disposeFloat(c.getRms(), 4, "0.0"));
			wr.print(" ");
			wr.printf("%-1s", c.getQloc());
			wr.print(" ");
			wr.printf("%-3s", c.getSumStn());
			wr.print(" ");
			wr.printf("%-3s", c.getLocStn());
			wr.print(" ");
			
			String eqTypeCode =  EqType.getName(c.getEqType());
			wr.printf("%-2s", eqTypeCode);
			wr.print(" ");
			wr.printf("%2s", c.getEpicId());
			wr.print(" ");
			wr.printf("%2s", c.getSourceId());
			wr.print(" ");
			wr.printf("%-16s", c.getLocation());
			wr.println();
			
			if (more)
				writeDEO(c);
		}
	}
	
	// Writes the extended DEO event line and then one DMB line per magnitude.
	private void writeDEO(Catalog c) {
		wr.printf("%-3s", "DEO");
		wr.print(" ");
		// The type letter comes from the id: each of ".A.", ".C.", ".I." and ".R." found adds its
		// letter, so an id with none adds nothing here.
		if (c.getId().contains(".A."))
			wr.printf("%-1s", "A");
		if (c.getId().contains(".C."))
			wr.printf("%-1s", "C");
		if (c.getId().contains(".I."))
			wr.printf("%-1s", "I");
		if (c.getId().contains(".R."))
			wr.printf("%-1s", "R");
		wr.print(" ");
		// The event info is dereferenced directly, so each catalog needs a linked event for this
		// line.
		wr.printf("%-20s", c.getEventInfo().getEventId());
		wr.print(" ");
		// A null sequence name becomes 19 spaces, which %-20s pads to the full column.
		wr.printf("%-20s", disposeNULL(c.getSequenName(), 20));
		wr.print(" ");
		wr.printf("%-1s", c.getDepfixFlag());
		wr.print(" ");
		wr.printf("%4s", disposeFloat(c.getM(), 4, "0.0"));
		wr.print(" ");
		wr.printf("%-5s", c.getMSource());
		wr.print(" ");
		wr.printf("%5s", disposeFloat(c.getSpmin(), 5, "0.0"));
		wr.print(" ");
		wr.printf("%5s", disposeFloat(c.getDmin(), 5, "0.0"));
		wr.print(" ");
		wr.printf("%5s", disposeFloat(c.getGapAzi(), 5, "0.0"));
		wr.print(" ");
		wr.printf("%5s", disposeFloat(c.getErh(), 5, "0.0"));
		wr.print(" ");
		wr.printf("%5s", disposeFloat(c.getErz(), 5, "0.0"));
		wr.print(" ");
		wr.printf("%-1s", c.getQnet());
		wr.print(" ");
		wr.printf("%-1s", c.getQcom());
		wr.print(" ");
		wr.printf("%3s", disposeFloat(c.getSumPha(), 3, "0"));
		wr.print(" ");
		wr.printf("%3s", c.getLocPha());
		wr.print(" ");
		wr.printf("%4s", c.getFeNum());
		wr.print(" ");
		wr.printf("%-64s", disposeNULL(c.getFeSname(), 64));
		wr.println();
		// One DMB line per magnitude, in the order the collection returns them.
		for (Mag m : c.getMags()) {
			wr.printf("%-3s", "DMB");
			wr.print(" ");
			wr.printf("%-5s", m.getMagType().getId());
			wr.print(" ");
			wr.printf("%4s", disposeFloat(m.getMagVal(), 4, "0.0"));
			wr.print(" ");
			wr.printf("%5s", disposeFloat(m.getMagGap(), 5, "0.0"));
			wr.print(" ");
			wr.printf("%3s", m.getMagStn());
			wr.print(" ");
			wr.printf("%4s", disposeFloat(m.getMagError().floatValue(), 4, "0.00"));
			wr.println();
		}
	}

	// Writes one DSB line per station: codes, site name, build type, channel count, coordinates,
	// elevation, local depth, instrument, rock type and three component sensitivities. The station
	// info must be present for each station.
	private void writeDSB(List<Station> staList) {
		int i=1;
		for (Station s : staList) {
			logger.info("seq"+i+" sta="+s.getBlockette050().getStation());
			wr.printf("%-3s", "DSB");
			wr.print(" ");
			wr.printf("%-2s", s.getBlockette050().getNetworkCode());
			wr.print(" ");
			wr.printf("%-5s", s.getBlockette050().getStation());
			wr.print(" ");
			wr.printf("%-10s", s.getBlockette050().getSiteName());
			wr.print(" ");
			wr.printf("%-1s", s.getStationInfo().getBuildType());
			wr.print(" ");
			wr.printf("%-1s", s.getChannel().size());
			wr.print(" ");
			wr.printf("%8.4s", disposeDouble(s.getBlockette050().getLatitude(), 8, "0.0000"));
			wr.print(" ");
			wr.printf("%9.4s", disposeDouble(s.getBlockette050().getLongitude(), 9, "0.0000"));
			wr.print(" ");
			wr.printf("%4s", disposeDouble(s.getBlockette050().getElevation(), 9, "##"));
			wr.print(" ");
			wr.printf("%4s", disposeDouble(s.getStationInfo().getLocaldepth(), 9, "##"));
			wr.print(" ");
			String instru = "";
			
			// The instrument lookup runs only for a non-zero id. Zero leaves the column blank.
			if(s.getStationInfo().getInstrumentId()!=0){
				instru = findInstrDicById(s.getStationInfo().getInstrumentId()).getInstrModel();
			}
			wr.printf("%-12s", instru);
			wr.print(" ");
			String dat="";
			if(s.getStationInfo().getInstrumentId()!=0){
				dat = findInstrDicById(s.getStationInfo().getInstrumentId()).getInstrModel();
			}
			wr.printf("%-12s", dat);
			wr.print(" ");
			wr.printf("%-14s", s.getStationInfo().getRockType());
			wr.print(" ");
			// The three sensitivities come from channels 0, 1 and 2. A zero value, which also
			// covers stations with fewer than three channels, is blanked by disposeDoubleSen.
			wr.printf("%10s", disposeDoubleSen(nSensitivity(s), 10, "0.0000E00"));
			wr.print(" ");
			wr.printf("%10s", disposeDoubleSen(eSensitivity(s), 10, "0.0000E00"));
			wr.print(" ");
			wr.printf("%10s", disposeDoubleSen(zSensitivity(s), 10, "0.0000E00"));
			wr.println();
			
			i++;
		}
	}

	// Writes one DBP line per phase: catalog id, channel locator, record type, name and type, date
	// and millisecond time, amplitude, period, weight, clarity, sign, residual, magnitude,
	// distance and azimuth.
	private void writePhases(List<Phase> phases) {
		for (Phase p : phases) {
			wr.printf("%-3s", "DBP");
			wr.print(" ");
			wr.printf("%-26s", p.getCatalog().getId());
			wr.print(" ");
			wr.printf("%-2s", p.getChannelLocator().getNetCode());
			wr.print(" ");
			wr.printf("%-5s", p.getChannelLocator().getStationCode());
			wr.print(" ");
			
			wr.printf("%-2s", p.getChannelLocator().getLocId());
			wr.print(" ");
			
			wr.printf("%-6s", p.getChannelLocator().getChanCode());
			wr.print(" ");
			
			wr.printf("%-2s", p.getRecType());
			wr.print(" ");
			wr.printf("%-7s", p.getPhaseName());
			wr.print(" ");
			wr.printf("%-5s", p.getPhaseType());
			wr.print(" ");
			wr.printf("%-10s", dateFt.format(p.getPhaseTime()));
			wr.print(" ");
			// timeFt prints milliseconds, at least two digits. For example, 5 ms gives
			// "12:30:45.05" and 123 ms gives "12:30:45.123".
			wr.printf("%-11s", timeFt.format(p.getPhaseTime()));
			wr.print(" ");
			wr.printf("%7s", disposeFloat(p.getAmp(), 7, "0.0"));
			wr.print(" ");
			wr.printf("%-4s", p.getAmpType());
			wr.print(" ");
			wr.printf("%5s", disposeFloat(p.getPeriod(), 5, "0.000"));
			wr.print(" ");
			wr.printf("%3s", disposeFloat(p.getWeight(), 3, "0.0"));
			wr.print(" ");
			wr.printf("%-1s", p.getClarity());
			wr.print(" ");
			wr.printf("%-1s", p.getWsign());
			wr.print(" ");
			wr.printf("%5s", disposeFloat(p.getResi(), 5, "0.00"));
			wr.print(" ");
			// Without a magnitude type the column becomes seven spaces. The magnitude value is
			// still written after it.
			if (p.getMagType() != null) {
				wr.printf("%-4s", p.getMagType().getId());
			}else {
				wr.print("       ");
			}
			wr.print(" ");
			wr.printf("%4s", disposeFloat(p.getMagVal(), 4, "0.0"));
			wr.print(" ");
			wr.printf("%6s", disposeFloat(p.getDistance(), 6, "0.0"));
			wr.print(" ");
			wr.printf("%6s", disposeFloat(p.getAzimuth(), 6, "0.0"));
			wr.println();
		}
	}
	
	// Two passes: every event summary line first, then a blank line, then each event's summary
	// again followed by its phases grouped by station.
	private void writeBulletinPrint(List<Catalog> lst) throws IOException {
		for (Catalog c : lst) {
			writeBulletinCatalogPart(c);
		}
		wr.println();
		for (Catalog c : lst) {
			logger.info("cataId " + c.getId());
			writeBulletinCatalogPart(c);
			List<PhaseParent> phaseParents = getPhaseParentsAndChildren(c);
			writePhaseParentsAndChildren(phaseParents);
		}
	}
	
	// Prints each station group as a block. Network, station, distance and azimuth appear only on
	// the group's first line. The magnitude name and value appear only on its last line, and other
	// lines get spaces of the same width so columns stay aligned.
	private void writePhaseParentsAndChildren(List<PhaseParent> phaseParents) {
		for (PhaseParent parent : phaseParents) {
			int size = parent.getPhaseChildren().size();
			int count = 1;
			for (PhaseChild child : parent.getPhaseChildren()) {
				Phase p = child.getPhase();
				
				if (count == 1) {
					wr.printf("%-2s", p.getChannelLocator().getNetCode());
				} else {
					wr.print("  ");
				}
				wr.print(" ");
				if (count == 1) {
					wr.printf("%-5s", p.getChannelLocator().getStationCode());
				} else {
					wr.print("     ");
				}
				wr.print(" ");
				wr.printf("%-3s", p.getChannelLocator().getChanCode());
				wr.print(" ");
				wr.printf("%-1s", p.getClarity());
				wr.print(" ");
				wr.printf("%-1s", p.getWsign());
				wr.print(" ");
				wr.printf("%-7s", p.getPhaseName());
				wr.print(" ");
				// Weight and residual use the helper that keeps zero, so a 0.0 weight prints
				// instead of blanking.
				wr.printf("%3s", disposeFloat_WeightAndResi(p.getWeight(), 3, "0.0"));
				wr.print(" ");
				wr.printf("%-2s", p.getRecType());
				wr.print(" ");
				
				java.util.Date sb = p.getPhaseTime();
				int sb_ns = p.getPhaseTimeFrac();
				java.util.Date sbc = new java.util.Date(sb.getTime() + Math.round(sb_ns/10.0f));
				wr.printf("%-11s", disposeTime(sbc));
				
				wr.print(" ");
				wr.printf("%6s", disposeFloat_WeightAndResi(p.getResi(), 6, "0.00"));
				wr.print(" ");
				if (count == 1) {
					wr.printf("%6s", disposeFloat(p.getDistance(), 6, "0.0"));
				} else {
					wr.print("      ");
				}
				wr.print(" ");
				if (count == 1) {
					wr.printf("%5s", disposeFloat(p.getAzimuth(), 5, "0.0"));
				} else {
					wr.print("     ");
				}
				wr.print(" ");
				// The amplitude is scaled by 1000. Values above 9 999 999 switch to scientific
				// notation to fit nine characters. For example, 12000 becomes 12 000 000 and
				// prints as "1.20000E7".
				if (p.getAmp()*1000 > 9999999) {
					wr.printf("%9s", disposeFloatAmp(p.getAmp()*1000, "0.00000E0"));
				}else {
					wr.printf("%9s", disposeFloat(p.getAmp()*1000, 9, "0.0"));
				}
				wr.print(" ");
				wr.printf("%6s", disposeFloat(p.getPeriod(), 6, "0.00"));
				wr.print(" ");
				// With one phase in a group, count equals size on the first line, so that line
				// carries both the station and the magnitude fields.
				if (count == size) {
					if (p.getMagType()!=null) {
						wr.printf("%-3s", p.getMagType().getId());
					}else {
						wr.print("   ");
					}
				} else {
					wr.print("   ");
				}
				wr.print(" ");
				if (count == size) {
					wr.printf("%4s", disposeFloat(p.getMagVal(), 4, "0.0"));
				} else {
					wr.print("    ");
				}
				wr.println();
				count++;
			}
		}
	}
	
	// Writes one event summary line for the printable bulletin. For single-station locations,
	// latitude, longitude, depth, precision, station count and epicentre id are replaced by spaces
	// of equal width.
	public void writeBulletinCatalogPart(Catalog c) {
		wr.printf("%2s", c.getNetCode());
		wr.print(" ");
		wr.printf("%-10s", dateFt.format(c.getOriginTime()));
		wr.print(" ");
		
		java.util.Date sb = c.getOriginTime();
		int sb_ns = c.getOriginTimeFrac();
		java.util.Date sbc = new java.util.Date(sb.getTime() + Math.round(sb_ns/10.0f));
		// disposeTime10 rounds to tenths of a second, unlike the hundredths used in the DBO lines.
		wr.printf("%-10s", disposeTime10(sbc));
		
		wr.print(" ");
		if (c.getLocStn() == 1) {
			wr.print("       ");
		} else {
			wr.printf("%7s", disposeFloat(c.getLat(), 7, "0.000"));
		}
		wr.print(" ");
		if (c.getLocStn() == 1) {
			wr.print("        ");
		} else {
			wr.printf("%8s", disposeFloat(c.getLon(), 9, "0.000"));
		}
		wr.print(" ");
		if (c.getLocStn() == 1) {
			wr.print("   ");
		} else {
			wr.printf("%3s", disposeFloat(c.getDepth(), 3, "##"));
		}
		wr.print(" ");
		wr.printf("%4s", disposeFloat(Ms2ML(c.getM()), 4, "0.0"));
		wr.print(" ");
		// When the magnitude source is "ML" the converted value before it already gives ML, so the
		// raw M column is left blank.
		if (c.getMSource().equals("ML")) {
			wr.print("   ");
			wr.print(" ");
		} else {
			wr.printf("%3s", disposeFloat(c.getM(), 4, "0.0"));
			wr.print(" ");
		}
		if (c.getLocStn() == 1) {
			wr.print(" ");
		} else {
			wr.printf("%-1s", c.getQloc());
		}
		wr.print(" ");
		if (c.getLocStn() == 1) {
			wr.print("   ");
		} else {
			wr.printf("%3s", c.getLocStn());
		}
		wr.print(" ");
		
		String eqTypeCode =  EqType.getName(c.getEqType());
		wr.printf("%-2s", eqTypeCode);
		wr.print(" ");
		if (c.getLocStn() == 1) {
			wr.print("  ");
		} else {
			wr.printf("%2s", c.getEpicId());
		}
		wr.print(" ");
		wr.printf("%-1s", c.getLocation());
		wr.println();
	}

    // Flat print layout, one line per phase, without station grouping. Unlike the grouped writer,
    // it prints amplitude unscaled and repeats the station on every line.
    private void writePhasesPrint(List<Phase> phases) {
		for (Phase p : phases) {
			wr.printf("%-2s", p.getChannelLocator().getNetCode());
			wr.print(" ");
			wr.printf("%-5s", p.getChannelLocator().getStationCode());
			wr.print(" ");
			wr.printf("%-3s", p.getChannelLocator().getChanCode());
			wr.print(" ");
			wr.printf("%-1s", p.getClarity());
			wr.print(" ");
			wr.printf("%-1s", p.getWsign());
			wr.print(" ");
			wr.printf("%-7s", p.getPhaseName());
			wr.print(" ");
			wr.printf("%3s", disposeFloat(p.getWeight(), 3, "0.0"));
			wr.print(" ");
			wr.printf("%-2s", p.getRecType());
			wr.print(" ");
			
			java.util.Date sb = p.getPhaseTime();
			int sb_ns = p.getPhaseTimeFrac();
			java.util.Date sbc = new java.util.Date(sb.getTime() + Math.round(sb_ns/10.0f));
			wr.printf("%-11s", disposeTime(sbc));
			
			wr.print(" ");
			wr.printf("%6s", disposeFloat(p.getResi(), 6, "0.00"));
			wr.print(" ");
			wr.printf("%6s", disposeFloat(p.getDistance(), 6, "0.0"));
			wr.print(" ");
			wr.printf("%5s", disposeFloat(p.getAzimuth(), 5, "0.0"));
			wr.print(" ");
			wr.printf("%9s", disposeFloat(p.getAmp(), 9, "0.0"));
			wr.print(" ");
			wr.printf("%6s", disposeFloat(p.getPeriod(), 6, "0.00"));
			wr.print(" ");
			if (p.getMagType()!=null) {
				wr.printf("%-3s", p.getMagType().getId());
			}else {
				wr.print("   ");
			}
			wr.print(" ");
			wr.printf("%4s", disposeFloat(p.getMagVal(), 4, "0.0"));
			wr.println();
		}
	}
	
	// Volume identification line. For example, ("Catalog_basic", 1.0f) gives "VI0 Volume_type
	// Catalog_basic  CSF_Ver 1.0".
	public void writeVI0(String type, float edition) throws IOException {
		wr.printf("%-3s %-12s %-14s %-7s %-3.1f", "VI0", "Volume_type", type, "CSF_Ver", edition);
		wr.println();
	}

	// Network line. A missing on or off date is replaced by the current time, and a missing remark
	// by two spaces, so every field is present.
	public void writeVI1(NetworkInfo netInfo) throws IOException {
		String onDate = null;
		String offDate = null;
		String remark = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SS");
		if (netInfo.getOndate() == null) {
			onDate = df.format(new Date());
		} else {
			onDate = df.format(netInfo.getOndate());
		}
		if (netInfo.getOffdate() == null) {
			offDate = df.format(new Date());
		} else {
			offDate = df.format(netInfo.getOffdate());
		}
		if (netInfo.getRemark() == null) {
			remark = "  ";
		} else {
			remark = netInfo.getRemark();
		}
		wr.printf("%-3s %-8s %-2s %-8s %-30s %-20s %-20s %-12s", "VI1", "Net_code", netInfo.getNetSname(), "Net_cname", netInfo.getNetCname(), onDate, offDate, remark);
		wr.println();
	}

	// Column-name header lines (HBO, HEO, HMB, HPB and HSB) that precede the matching data lines
	// in the export files.
	public void writeHBO() throws IOException {
		wr.print("HBO Net date O_time Epi_lat Epi_lon Epi_depth Mag_name Mag_value Rms Qloc Sum_stn Loc_stn Eq_type Epic_id Source_id Location_cname");
		wr.println();
	}

	public void writeHEO() throws IOException {
		wr.print("HEO Auto_flag Event_id Sequen_name Depfix_flag M M_source SPmin Dmin Gap_azi Erh Erz Qnet Qcom Sum_pha Loc_pha FE_num FE_sname");
		wr.println();
	}

	public void writeHMB() throws IOException {
		wr.print("HMB Mag_name Mag_val Mag_gap Mag_stn Mag_error");
		wr.println();
	}

	public void writeHPB() throws IOException {
		wr.print("HPB Net_code Sta_code Chn_code Clarity Wsign Phase_name Weight Rec_type Phase_time Phase_time Resi Distance Azi Amp Period Mag_name Mag_val");
		wr.println();
	}

	public void writeHSB() throws IOException {
		wr.print("HSB Net_code Sta_code Sta_cname Sta_type Chan_num Sta_lat Sta_lon Sta_elev Local_depth sensor Datarecord Rock_type Sensi-NS Sensi-EW Sensi-UD");
		wr.println();
	}

	public String wword(String str, int len) {
		String tmp = null;
		if (str.length() >= len) {
			tmp = str.substring(0, len) + blank;
		} else if (str.length() < len) {
			for (int i = 0; i < len - str.length(); i++) {
				tmp = tmp + blank;
			}
			tmp = str + blank;
			tmp = tmp + blank;
			return tmp;
		}
		return tmp;
	}

	// Linear conversion ML to Ms: 1.13·ML − 1.08. For example, ML 5.0 gives 4.57.
	public static float Ml2Ms(float ml) {
		return (1.13f * ml - 1.08f);
	}

	// Inverse of Ml2Ms. For example, 4.57 gives (4.57 + 1.08) / 1.13 = 5.0.
	public static float Ms2ML(float ms) {
		return (ms + 1.08f) / 1.13f;
	}
	
	// Formats a positive value in scientific notation with the given pattern. Zero and negative
	// values return an empty string, which the caller's %9s pads to nine spaces.
	public String disposeFloatAmp(float v, String format){
		DecimalFormat df = new DecimalFormat(format);
		String s="";
		if (v > 0) {
			s = df.format(v);
			s = s.substring(0,s.lastIndexOf("E"))  + "E"+ s.substring(s.lastIndexOf("E")+1,s.length());
		}
		return s;
	}

	// Like disposeFloat but blanks only values below -9999. Zero is printed, e.g. 0 with "0.0"
	// gives "0.0".
	public String disposeFloat_WeightAndResi(float v, int width, String format){
		DecimalFormat df = new DecimalFormat(format);
		String s="";
		if (v < -9999) {
			for (int i = 1; i < width; i++) {
				s+=" ";
			}
		}else{
			s = df.format(v);
		}
		return s;
	}
	
	// Values below -9999 or exactly zero become width−1 spaces, and the caller's printf pads to
	// full width. For example, width 3 gives two spaces. Other values use the pattern, e.g.
	// 31.2345 with "0.000" gives "31.235".
	public String disposeFloat(float v, int width, String format){
		DecimalFormat df = new DecimalFormat(format);
		String s="";
		if (v < -9999 || v == 0) {
			for (int i = 1; i < width; i++) {
				s+=" ";
			}
		}else{
			s = df.format(v);
		}
		return s;
	}

	// A null string becomes width−1 spaces; otherwise it is returned as is, untrimmed.
	private Object disposeNULL(String value, int width) {

		String s ="";
		if (value == null) {
			for (int i = 1; i < width; i++) {
				s +=" ";
			}
		}else{
			s = value;
		}
		return s;
	}
	
	// Scientific format with an explicit plus inserted after E. For example, 1234.5 with
	// "0.0000E00" gives "1.2345E03", then "1.2345E+03". Zero and sentinel values become spaces.
	public String disposeDoubleSen(double v, int width, String format){
		DecimalFormat df = new DecimalFormat(format);
		String s="";
		if (v < -9999 || v == 0) {
			for (int i = 1; i < width; i++) {
				s+=" ";
			}
		}else{
			s = df.format(v);
			s = s.substring(0,s.lastIndexOf("E"))  + "E"+"+"+ s.substring(s.lastIndexOf("E")+1,s.length());
		}
		return s;
	}
	
	// Double version of disposeFloat: sentinel or zero becomes width−1 spaces, otherwise the
	// pattern applies.
	public String disposeDouble(double v, int width, String format){
		DecimalFormat df = new DecimalFormat(format);
		String s="";
		if (v < -9999 || v==0) {
			for (int i = 1; i < width; i++) {
				s+=" ";
			}
		}else{
			s = df.format(v);
		}
		return s;
	}
	// Rounds a time to tenths of a second. For example, 123 ms gives round(1.23) = 1, so "…:05.1";
	// 5 ms ("05") gives 0, so ".0". When the result has two digits (950–999 ms), the time plus 500
	// ms is printed in whole seconds with ".0", so 59.960 becomes the next minute's ":00.0".
	public String disposeTime10(java.util.Date time) {
		String time0 = timeFt.format(time);
		String time1 = time0.substring(0, time0.lastIndexOf("."));
		String time2 = time0.substring(time0.lastIndexOf(".")+1, time0.length());
		String newTime2 = Integer.toString((int)Math.round(Integer.parseInt(time2)/100.0));
		String newTime0 = null;
		if (newTime2.length() == 1) {
			newTime0 = time1 +"."+ newTime2;
		}else {
			newTime0 = timeFt10.format(new java.util.Date(time.getTime() + 500)) +".0"; // if >=59.95;A temporary measure
		}
		return newTime0;
	}
	
	// Cuts milliseconds to hundredths. For example, "123" gives 12, so ".12". When rounding does
	// not give exactly two digits, the raw millisecond text is kept: 5 ms stays ".05" and 995 ms
	// stays ".995".
	public String disposeTime(java.util.Date time) {
		String time0 = timeFt.format(time);
		String time1 = time0.substring(0, time0.lastIndexOf("."));
		String time2 = time0.substring(time0.lastIndexOf(".")+1, time0.length());
		String newTime2 = Integer.toString((int)Math.round(Integer.parseInt(time2)/10.0));
		String newTime0 = null;
		if (newTime2.length() == 2) {
			newTime0 = time1 +"."+ newTime2;
		}else {
			newTime0 = time1 +"."+ time2;
		}
		return newTime0;
	}
	
	// Same hundredths logic as disposeTime, but the fraction (10 units per millisecond) is first
	// added to the time, rounded.
	public String disposeTimeOld(java.util.Date time, int Frac) {
		java.util.Date sbc = new java.util.Date(time.getTime() + Math.round(Frac/10.0f));
		
		String time0 = timeFt.format(sbc);
		String time1 = time0.substring(0, time0.lastIndexOf("."));
		String time2 = time0.substring(time0.lastIndexOf(".")+1, time0.length());
		String newTime2 = Integer.toString(Math.round(Integer.parseInt(time2)/10.0f));
		String newTime0 = null;
		if (newTime2.length() == 2) {
			newTime0 = time1 +"."+ newTime2;
		}else {
			newTime0 = time1 +"."+ time2;
		}
		return newTime0;
	}

	// Sensitivity of the station's first channel, from blockette 058 of its first response. The
	// station and channel are reloaded by id. Stations with fewer than three channels, or without
	// that blockette, return 0.0.
	public double nSensitivity(Station s) {
		long id = 0;
		id = s.getId();
		Station s1 = findStationById(id);
		double sensitivity = 0.0;
		if(s1.getChannel().size() >= 3){
			id = s1.getChannel().get(0).getId();
			Channel channel = findChannelById(id);
			List<Response> responseList = channel.getResponse();
			Response r = responseList.get(0);
			if (r.getBlockette058() != null) {
				sensitivity = r.getBlockette058().getSensitivity();
			}
		}
		return sensitivity;
	}

	// Same lookup on the second channel, used for the east-west column.
	public double eSensitivity(Station s) {
		long id = 0;
		id = s.getId();
		Station s1 = findStationById(id);
		double sensitivity = 0.0;
		if(s1.getChannel().size() >= 3){
			id = s1.getChannel().get(1).getId();
			Channel channel = findChannelById(id);
			List<Response> responseList = channel.getResponse();
			Response r = responseList.get(0);
			if (r.getBlockette058() != null) {
				sensitivity = r.getBlockette058().getSensitivity();
			}
		}
		return sensitivity;
	}

	// Same lookup on the third channel, used for the vertical column.
	public double zSensitivity(Station s) {
		long id = 0;
		id = s.getId();
		Station s1 = findStationById(id);
		double sensitivity = 0.0;
		if(s1.getChannel().size() >= 3){
			id = s1.getChannel().get(2).getId();
			Channel channel = findChannelById(id);
			List<Response> responseList = channel.getResponse();
			Response r = responseList.get(0);
			if (r.getBlockette058()!= null) {
				sensitivity = r.getBlockette058().getSensitivity();
			}
		}
		return sensitivity;
	}	
	
}
