/*
 * Turns form templates into exportable output without an HTTP request. generateFRR reads a form
 * and scales its paper height to a fixed 1800-pixel width, adding the paper keys to the caller's
 * parameter map. It then executes the element cases, records every widget's absolute rectangle,
 * and copies each element case's computed pages into static cells. Each positioned chart is
 * replaced by a one-cell element case holding a pre-rendered image, the PC fit state is pinned,
 * and the form is exported. executeForm builds a similar calculator and delegates execution to
 * NewFormToWBExecutor, with RepositoryDealForForm standing in for the request context.
 * getFormParameters serializes a form's parameter list as JSON.
 */
package com.fr.fs.web;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Style;
import com.fr.base.TableDataNameSpace;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.mobile.MobileFitAttrState;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.form.main.WidgetGatherAdapter;
import com.fr.form.ui.ChartEditor;
import com.fr.form.ui.ChartEditorProvider;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WAbsoluteLayout;
import com.fr.form.ui.container.WFitLayout;
import com.fr.form.ui.container.WLayout;
import com.fr.form.ui.container.WParameterLayout;
import com.fr.fs.form.export.NewFormToWBExecutor;
import com.fr.fs.form.export.PaperSettingUtils;
import com.fr.general.Background;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.worksheet.FormElementCase;
import com.fr.script.Calculator;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.fun.impl.AbstractReportFitAttr;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.unit.FU;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.platform.TransmitParameters;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FSFormletHandler {
	/**
	 * This value is both the _PAPERWIDTH parameter and the width that content height is scaled
	 * against.
	 */
	private static final int DEFAULT_FRR_WIDTH =  1800;
	
	/**
	 * A Repository with no request behind it. The request, request parameters, report parameter
	 * map, servlet URL and session id are all null, the device is PC, the resolution is 72, i18n
	 * returns its input, and the font scale stays 1. It is used only by executeForm.
	 */
	private static class RepositoryDealForForm implements Repository {
		private static int resolution = 72;
		
		public BrowserProvider getBrowser() {
			// Answers false to every capability query, returns "" as the browser name and null as
			// the installer URL.
			return new BrowserProvider() {
				
				//Browser related..
				public String getBrowser() {
					return "";
				}
				
				public String getFlashPlayerInstallerURL() {
					return null;
				}
				
				public boolean isIE() {
					return false;
				}
				
				public boolean isLowIEVersion() {
					return false;
				}
				
				public boolean isIE11() {
					return false;
				}
				
				public boolean isWebkit() {
					return false;
				}
				
				public boolean isFireFox() {
					return false;
				}
				/**
				 * 是否需要兼容怪异模式
				 *
				 * @return 如果需要兼容则返回true，如果不需要则返回false
				 */
				public boolean isQuirksModel() {
					return false;
				}
				
				public boolean shouldWrapCenter() {
					return false;
				}
				
				public boolean shouldRelativePosition4ZoomCSS() {
					return false;
				}
				
				public boolean shouldConsiderVML() {
					return false;
				}
				
				public boolean supportCanvas() {
					return false;
				}
				
				public boolean shouldWriteResizableFeature() {
					return false;
				}
				
				public boolean supportBoxModel() {
					return false;
				}
				
				public boolean shouldConsiderHeavyTD() {
					return false;
				}
				
				public boolean shouldDoSomeStuff4MissingRightBorderOfTable() {
					return false;
				}
				
				public boolean shouldConsiderLineBorder() {
					return false;
				}
				
				// The dealwidth argument is ignored; the answer is always false.
				public boolean justDealWithTheHiddenRowsOfTail(boolean dealwidth){
					return false;
				}

				public boolean shouldAddHiddenTr() {
					return false;
				}

				public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
					return false;
				}

				public boolean supportTransparentImage() {
					return false;
				}

				public boolean isUseTDWidthInTable() {
					return false;
				}

				public boolean isNoBlurInImage() {
					return false;
				}

				public boolean needAdjustLineHeight() {
					return false;
				}

				public boolean countHiddenItemForSpan() {
					return false;
				}

				public boolean skipEmptyPart() {
					return false;
				}

				public boolean addHiddenTRAhead() {
					return false;
				}

				public boolean fixRowByBorder() {
					return false;
				}

				public boolean fixFrozenOffsetByBorder() {
					return false;
				}

				@Override
				public boolean isNeedAppendBlankTD() {
					return false;
				}
			};
		}
		
		public String checkoutObject(Object source, String applicationId) {
			return null;
		}
		
		public CalculatorProvider getCalculator() {
			// A fresh calculator is created on each call, separate from the one executeForm builds
			// and passes to the executor.
			return Calculator.createCalculator();
		}
		
		public HttpServletRequest getHttpServletRequest() {
			return null;
		}
		
		public String getHTTPRequestParameter(String name) {
			return null;
		}
		
		public Map getReportParameterMap() {
			return null;
		}
		
		public Device getDevice() {
			return Device.PC;
		}
		
		public int getResolution() {
			return resolution;
		}
		
		public String getServletURL() {
			return null;
		}
		
		public String getSessionID() {
			return null;
		}
		
		//国际化翻译表示
		public String i18n(String src) {
			return src;
		}

		@Override
		public void setFontScale(double fontScale) {

		}

		@Override
		public double getFontScale() {
			return 1;
		}
	}

	/**
	 * Returns without writing anything to out when the form reads as null. The caller's parameters
	 * map is changed in place (three paper keys are added), so it must be mutable. The steps must
	 * run in this order: element cases execute before their results are copied, positions are
	 * recorded before charts are replaced, and export runs last.
	 */
	public static void generateFRR(OutputStream out, String formletPath, Map<String, Object> parameters) throws Exception{
        Form form = FormIO.readForm(FRContext.getCurrentEnv(), formletPath);
        if(form == null){
            return;
        }
        FormSessionIDInfor infor = new FormSessionIDInfor(form, formletPath, parameters);
		Rectangle contentRect = FormIO.getContentRect(form);
		// The division is done in double and then truncated. For example, content of 900x600 gives
		// 600*1800/900 = 1200. A zero content width makes the quotient infinite, which the int
		// cast turns into Integer.MAX_VALUE; it becomes NaN, and so 0, if the height is zero too.
		int height = (int) (contentRect.getHeight() * DEFAULT_FRR_WIDTH / contentRect.getWidth());
        dealWithFormAttr(form);
		// These keys are added after infor is built but before executeElementCases receives the
		// same map.
		parameters.put("_PAPERHEIGHT", height);
		parameters.put("__FIT__", true);
		parameters.put("_PAPERWIDTH", DEFAULT_FRR_WIDTH);

		Calculator calculator = Calculator.createCalculator();
		// Namespaces are pushed in order: request parameters, then table data (with the form
		// registered as the TableDataSource attribute), then the session namespace once execution
		// is done.
		NameSpace parameterNS = ParameterMapNameSpace.create(parameters);

		calculator.pushNameSpace(parameterNS);

		calculator.setAttribute(TableDataSource.KEY, form);
		calculator.pushNameSpace(TableDataNameSpace.getInstance());
        // The execution results are stored on infor, where dealWithElementcase later reads them by
        // widget name.
        form.executeElementCases(infor, parameters);

        NameSpace formSessionSpace = SessionIDInfor.asNameSpace(infor);
		calculator.pushNameSpace(formSessionSpace);
		HashMap<String, Rectangle> position = new HashMap<String, Rectangle>();
        // The parameter layout is removed before traversal, so it gets no position entry and does
        // not appear in the exported form.
        removeParaLayout(form);
        // Traversal starts from an empty rectangle at (0,0), so each recorded rectangle is in
        // container coordinates.
        traversalWidget(form.getContainer(), position, new Rectangle());
        // This must run before dealWithChart. The element cases that dealWithChart creates have no
        // result on infor, and running after it would make them candidates for result lookup.
        dealWithElementcase(form, infor);
		dealWithChart(form, position, calculator);
		//固定PC端的自适应状态
		form.setFitAttr(new AbstractReportFitAttr() {
			public void writeXML(XMLPrintWriter writer) {
				writer.startTAG("ReportFitAttr");
				writer.attr("fitStateInPC", 3);
				writer.end();
			}

			public void readXML(XMLableReader reader) {
				if (reader.getAttrAsBoolean("fitInBrowser", false)) {
					setFitStateInPC(1);
				} else {
					setFitStateInPC(reader.getAttrAsInt("fitStateInPC", 3));
				}
			}

			public boolean fitInBrowser() {
				return false;
			}
		});
        // Export runs after every widget rewrite, so out receives the flattened element cases and
        // image charts rather than live ones.
        form.export(out);
		calculator.removeNameSpace(formSessionSpace);
		calculator.removeAttribute(TableDataSource.KEY);
		calculator.removeNameSpace(parameterNS);
	}

	/**
	 * Requires the form to contain a widget named "body"; if there is none, widget is null and
	 * acceptType throws NullPointerException. The component interval is zeroed only when body is a
	 * fit layout.
	 */
	private static void dealWithFormAttr(Form form) {
		Widget widget = form.getWidgetByName("body");
		if(widget.acceptType(WFitLayout.class)){
            ((WFitLayout)widget).setCompInterval(0);
        }
    }

	/**
	 * Visits every ChartEditorProvider widget, including those in all cards. Each one with a
	 * recorded rectangle is painted to an image and swapped for an element case at the same
	 * bounds. Widgets with no entry in namePosition are left unchanged.
	 */
	private static void dealWithChart(Form form, final Map<String, Rectangle> namePosition, final Calculator calculator) {
		Form.traversalWidget(form.getContainer(), new WidgetGatherAdapter() {
			public void dealWith(Widget source) {
                Rectangle b = namePosition.get(source.getWidgetName());
                if(b == null){
                    return;
                }
                int width = (int) b.getWidth();
                int height = (int) b.getHeight();
                // The cast assumes every ChartEditorProvider visited here is a ChartEditor; any
                // other implementation would throw ClassCastException.
                ChartEditor editor = (ChartEditor) source;
				Background background = editor.getBackground();
				// This border alpha is applied as the composite for the background only. An alpha
				// of 0 skips setComposite, so the background is then drawn with the default opaque
				// composite.
				float  ba = editor.getBorderStyle().getAlpha();//边框样式中的透明度
                BaseChartPainter painter = editor.getChartCollection().createChartPainterJustTableDataAndDealFormual(calculator, width, height);
                BufferedImage image = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = image.createGraphics();
				if(background != null) {
					if (ba != 0) {
						g2d.setComposite(java.awt.AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ba));
					}
					background.paint(g2d, new Rectangle2D.Double(0, 0, width, height));
				}
				// The composite is reset to full opacity so the chart itself is not faded by the
				// background's alpha.
				g2d.setComposite(java.awt.AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
				painter.paint(g2d, width, height, 96, Style.DEFAULT_STYLE.deriveImageLayout(2));
                g2d.dispose();
                ElementCaseEditor ec = createEC4Chart(editor, width, height, image);
				// The rectangle comes from traversalWidget, which adds up the offsets of enclosing
				// BoundsWidgets.
				WAbsoluteLayout.BoundsWidget btop = new WAbsoluteLayout.BoundsWidget(ec, namePosition.get(source.getWidgetName()));
				Form.replaceBoundsWidget(form.getContainer(), btop);
			}

			public boolean dealWithAllCards() {
				return true;
			}

		}, ChartEditorProvider.class);
    }

    /**
     * Builds a 1x1 element case whose single column and row are the chart's pixel size converted
     * to FU at 96 dpi. Its only cell holds a ChartPainter carrying the rendered image. The widget
     * name and background are copied from the source chart so the replacement keeps its identity
     * and look.
     */
    private static ElementCaseEditor createEC4Chart(ChartEditor source, int width, int height, BufferedImage image) {
		ElementCaseEditor ec = new ElementCaseEditor();
		ec.setWidgetName(source.getWidgetName());
		ec.setBackground(source.getBackground());
		FormElementCase frec = new FormElementCase();
		long w = FU.valueOfPix(width, 96).toFU();
		long h = FU.valueOfPix(height, 96).toFU();
		frec.setColumnWidth(0, FU.getInstance(w));
		frec.setRowHeight(0, FU.getInstance(h));
		frec.addCellElement(new DefaultTemplateCellElement(0, 0, 1, 1, convertChartToPainter(source, width, height, image)));
		ec.setElementCase(frec);
        ec.resize(width, height);
		dealWithEC4Mobile(ec);
        return ec;
    }

	/**
	 * The image is registered as a glyph under the source widget's name. The painter's width and
	 * height match the image, so no scaling is implied.
	 */
	private static BaseChartPainter convertChartToPainter(Widget source, int width, int height, BufferedImage image) {
		ChartPainter chartPainter = new ChartPainter();
		chartPainter.setWidth(width);
		chartPainter.setHeight(height);
		chartPainter.addNamedGlyph(source.getWidgetName(), image);
		return chartPainter;
	}

	/**
	 * Both the horizontal and vertical mobile fit attributes are set to HORIZONTAL.
	 */
	private static void dealWithEC4Mobile(ElementCaseEditor ec) {
		ec.setHorziontalAttr(MobileFitAttrState.HORIZONTAL);
		ec.setVerticalAttr(MobileFitAttrState.HORIZONTAL);
	}


	/**
	 * For each element case widget, paginates its execution result on boundless paper and writes
	 * every page back into the template element case, stacking pages vertically. rowGap is the
	 * running count of rows already written; for example, pages of 10 and 5 rows put the second
	 * page's rows at 10..14. Column widths are rewritten on every page, so the last page's widths
	 * win for shared columns. Pixel sizes are converted to FU at 72 dpi. Only the first clipped
	 * page of each report page is copied.
	 */
	public static void dealWithElementcase(final Form form, final FormSessionIDInfor infor) {
        Form.traversalWidget(form.getContainer(), new WidgetGatherAdapter() {
            public void dealWith(Widget source) {
                //把执行后结果添加至elementcase中
				String widgetName = ((ElementCaseEditorProvider)source).getWidgetName();
                FormElementCase wfec = form.getElementCaseByName(widgetName);

                PageSetProvider ps = infor.getElementCaseResult(widgetName).generateReportPageSet(PaperSettingUtils.generateBoundlessPaper());
                //已写入的行偏移
                int rowGap = 0;
                for(int i = 0; i < ps.size(); i++){
                    ClippedPageProvider pageProvider = (ClippedPageProvider) ps.getPage(i).getPages()[0];
                    //行数
                    int rc = pageProvider.getRowCount();
                    Iterator iter = pageProvider.cellIterator();
                    //列宽
                    DynamicNumberList cw = pageProvider.getColumnWidthDynamicPixList();
                    //行高
                    DynamicNumberList rh = pageProvider.getRowHeightDynamicPixList();
                    DynamicUnitList wrh =  wfec.getRowHeightList_DEC();
                    DynamicUnitList wcw = wfec.getColumnWidthList_DEC();
                    for (int j = 0; j < pageProvider.getColumnCount(); j++) {
                        wcw.set(j, FU.valueOfPix(cw.get(j), 72));
                    }
                    for (int j = 0; j < pageProvider.getRowCount(); j++) {
                        wrh.set(j + rowGap, FU.valueOfPix(rh.get(j), 72));
                    }
                    //先用空单元格填满本页区域
                    for (int j = 0; j < pageProvider.getRowCount(); j++) {
                        for (int col = 0; col < pageProvider.getColumnCount(); col++) {
                            wfec.addCellElement(new DefaultTemplateCellElement(col, j + rowGap, 1, 1, null));
                        }
                    }


                    while (iter.hasNext()) {
                        CellElement ce = (CellElement) iter.next();
                        // The cell keeps its column and span, its row is shifted down by rowGap,
                        // and its shown value is converted by tryValueConvert.
                        DefaultTemplateCellElement nce = new DefaultTemplateCellElement(ce.getColumn(), ce.getRow() + rowGap, ce.getColumnSpan(), ce.getRowSpan(), tryValueConvert(ce.getShowValue()));
                        nce.setStyle(ce.getStyle());
                        // A fresh page attribute (breakable, not repeated) replaces whatever the
                        // source cell had. Style and GUI attributes are carried over as they are.
                        CellPageAttr cpa=new CellPageAttr();
                        cpa.setCanBreakOnPaginate(true);
                        cpa.setRepeat(false);
                        nce.setCellPageAttr(cpa);
                        nce.setCellGUIAttr(ce.getCellGUIAttr());
                        wfec.addCellElement(nce);
                    }
                    rowGap = rowGap + rc;
                }

            }

            public boolean dealWithAllCards() {
                return true;
            }
        }, ElementCaseEditorProvider.class);
    }

	/**
	 * Converts a cell's shown value: null becomes "", numbers and dates become their GeneralUtils
	 * string, and a chart painter becomes an ARGB image of its own size painted at 96 dpi.
	 * Anything else passes through unchanged.
	 */
	private static Object tryValueConvert(Object showValue) {
		if(showValue == null) {
			return "";
		}

		if(showValue instanceof Number || showValue instanceof Date) {
			return GeneralUtils.objectToString(showValue);
		}

		if(showValue instanceof BaseChartPainter) {
			BufferedImage image = CoreGraphHelper.createBufferedImage(((BaseChartPainter) showValue).getWidth(), ((BaseChartPainter) showValue).getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = image.createGraphics();
			((BaseChartPainter) showValue).paint(g2d, ((BaseChartPainter)showValue).getWidth(), ((BaseChartPainter)showValue).getHeight(), 96, Style.DEFAULT_STYLE.deriveImageLayout(2));
			g2d.dispose();

			return image;
		}

		return showValue;
	}

	/**
	 * Records each widget's rectangle by name, recursing into layouts. A BoundsWidget is unwrapped
	 * and its bounds are offset by the accumulated start. For example, outer bounds
	 * (10,20,300,200) around inner bounds (5,5,100,50) record (15,25,100,50) for the inner widget.
	 * Plain widgets inherit their parent's rectangle. When names repeat, the first rectangle
	 * recorded is kept.
	 */
	public static void traversalWidget(Widget source, Map<String, Rectangle> position, Rectangle start) {
        if (source instanceof WAbsoluteLayout.BoundsWidget) {
            start = addStart(((WAbsoluteLayout.BoundsWidget) source).getBounds(), start);
            source = ((WAbsoluteLayout.BoundsWidget) source).getWidget();
        }
        if(!position.containsKey(source.getWidgetName())) {
            position.put(source.getWidgetName(), start);
        }
        if (source instanceof WLayout) {
            int sum = ((WLayout) source).getWidgetCount();
            for (int i = 0; i < sum; i++) {
                traversalWidget(((WLayout) source).getWidget(i), position, start);
            }
        }
    }

	/**
	 * Only the first WParameterLayout directly under the container is removed. The break also
	 * keeps the loop from reading indices that shifted after the removal.
	 */
	private static void removeParaLayout(Form form) {
        WLayout wl = form.getContainer();
        int sum = wl.getWidgetCount();
        Widget widget;
        for(int i = 0; i < sum; i++){
            widget = wl.getWidget(i);
            if(widget instanceof WParameterLayout){
                wl.removeWidget(widget);
                break;
            }
        }
    }

	/**
	 * Offsets b's position by start and truncates to int; width and height come from b alone.
	 */
	private static Rectangle addStart(Rectangle b, Rectangle start) {
        double x = b.getX() + start.getX();
        double y = b.getY() + start.getY();
        return new Rectangle((int) x, (int) y, (int) b.getWidth(), (int) b.getHeight());
    }

	/**
	 * This returns an empty array when the form cannot be read, has no parameters or when building
	 * the JSON fails.
	 */
	public static JSONArray getFormParameters(String path) {
		JSONArray jsonArray = JSONArray.create();
		Form form = null;
		try {
			form = FormIO.readForm(FRContext.getCurrentEnv(), path);
		} catch (Exception e1) {
			FRContext.getLogger().error(e1.getMessage(), e1);
		}
		if (form == null) {
			return jsonArray;
		}
		Parameter[] parameters =  form.getParameters();
		if(parameters.length > 0) {
			// This is reached only with at least one parameter. If createJSON throws, the error is
			// logged and the empty array from the start is returned.
			TransmitParameters dp = new TransmitParameters(parameters);
			try {
				jsonArray = dp.createJSON();
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return jsonArray;
	}

	/**
	 * 执行一个表单
	 * @param path 	表单路径
	 * @param parameters 	参数
	 * @return    ResultWorkBook, null when the form cannot be read
	 */
	public static ResultWorkBook executeForm(String path, Map<String, Object> parameters){
		Form form = null;
		try {
			form = FormIO.readForm(FRContext.getCurrentEnv(), path);
		} catch (Exception e) {
			// A read failure is printed to standard error and leaves form null, so the method
			// returns null.
			e.printStackTrace();
		}
		if (form == null) {
			return null;
		}
		// The calculator is set up the same way as in generateFRR, but without the paper keys and
		// without the session namespace.
		Calculator calculator = Calculator.createCalculator();
		NameSpace parameterNS = ParameterMapNameSpace.create(parameters);
		calculator.pushNameSpace(parameterNS);
		calculator.setAttribute(TableDataSource.KEY, form);
		calculator.pushNameSpace(TableDataNameSpace.getInstance());

		dealWithChart(form, new HashMap<String, Rectangle>(), calculator);

		FormSessionIDInfor infor = new FormSessionIDInfor(form, path, parameters);
		// Execution is delegated with the request-less repository, and the executor's result is
		// cast to ResultWorkBook.
		return  (ResultWorkBook) new NewFormToWBExecutor().execute(infor, form, calculator, parameters, new RepositoryDealForForm());
	}
}
