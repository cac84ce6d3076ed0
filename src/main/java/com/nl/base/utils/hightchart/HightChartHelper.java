/*
 * Builds a JSON object of chart options in retChartJson through a series of setter calls, and
 * creatChartJson serializes it. Each public setter writes one top-level key: chart, legend, yAxis,
 * xAxis, title, tooltip, exporting, colors, credits or series. A later call for the same key
 * replaces the earlier value. The private series builder reads "chart" and "xAxis" back out of
 * retChartJson, so those must be set before it runs. Point data passes through makeLineBarPieData
 * and makeEveryDataItem, and label maps pass through praseDataLables, which converts raw Java maps
 * into the matching JSON keys.
 */
package com.nl.base.utils.hightchart;

import com.nl.base.utils.hightchart.bean.ChartCfgBean;
import com.nl.base.utils.hightchart.bean.CreditBean;
import com.nl.base.utils.hightchart.bean.ExportBean;
import com.nl.base.utils.hightchart.bean.LegendBean;
import com.nl.base.utils.hightchart.bean.TitleBean;
import com.nl.base.utils.hightchart.bean.ToolTipBean;
import com.nl.base.utils.hightchart.bean.XaxisBean;
import com.nl.base.utils.hightchart.bean.YaxisBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成图表 之 生成图表js 参数 帮助类
 */
public class HightChartHelper {

	/**
	 * Sentinel for a blank point. makeLineBarPieData drops any point whose y equals it exactly, so
	 * the chart shows no marker there.
	 */
	public static final double SYS_NULL_VALUES = -99999999; //表格不显示用的数值
	
	/**
	 * The shared state that every setter writes into and that creatChartJson and
	 * getChartJSONString serialize.
	 */
	private JSONObject retChartJson = new JSONObject();
		
	
	  //数据对齐格式化
  	private String alignString(int value) {
  	    // Maps 0 to left, 1 to center and 2 to right. Any other number yields an empty string,
  	    // which is still written as the align value.
  	    String res = "";
  	    
  	    if(value == 0) res = "left";
  	    else if(value == 1) res = "center";
  	    else if(value == 2) res = "right";
  	    
  	    return res;
  	}
  	
  	//标题上下对齐
  	private String verticalAlignString(int value) {
  		// Uses the same 0 to 2 scheme as alignString, mapped to top, middle and bottom.
  		String res = "";
  		
  		if(value == 0) res = "top";
  		else if(value == 1) res = "middle";
  		else if(value == 2) res = "bottom";
  		 
  		return res;
  	}
  	
  	/**
  	 * 针对原有jsonobject数据获取对应的jsonobject，主要用来做对象已存在的情况
  	 * @param jsonParent
  	 * @param name
  	 * @return
  	 */
  	private JSONObject getTheJsonObj(JSONObject jsonParent, String name) {
  		// The object returned for a null argument or a missing key is new and is not attached to
  		// the parent, so callers must put it back themselves.
  		JSONObject retJsonObj = new JSONObject();
  		
  		Object objTmp = null;
  		
  		if(jsonParent == null || name == null) return retJsonObj;
  		
  		try {
 			// A missing key makes JSONObject.get throw. The exception is caught here, so objTmp
 			// stays null and a fresh object is returned.
 			objTmp = jsonParent.get(name);
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
		
		if(objTmp == null) retJsonObj = new JSONObject();
		else {
			// The cast is outside the try block, so an existing value that is not a JSONObject
			// throws ClassCastException to the caller.
			retJsonObj = (JSONObject)objTmp;
		}
  		
  		return retJsonObj;
  	}
	
  	/**
  	 * 设置字段的折线所在的框中的属性设置
  	 * */
  	public void setChartProperty(ChartCfgBean chartCfgBean) throws JSONException{
  		// Zero spacing and xy zoom are always set, even when no bean is given.
  		JSONObject jsonObject=new JSONObject();
  		jsonObject.put("zoomType", "xy");
  		jsonObject.put("spacingLeft", 0);
		jsonObject.put("spacingRight", 0); 
		jsonObject.put("spacingTop", 0);
		jsonObject.put("spacingBottom", 0);
  		if(chartCfgBean==null){
  			
  			this.retChartJson.put("chart", jsonObject);
  			return;
  		}
  		
  		jsonObject.put("shadow", chartCfgBean.isShadow());
  		
  		String type=chartCfgBean.getType();
  		// With no type, this leaves "chart" without a type key, and the series builder then treats
  		// series as line-style data.
  		if(type!=null)jsonObject.put("type", type);
  		
  		retChartJson.put("chart", jsonObject);
  	
  	}
	/**
     *设置图例的参数设置,非必须
     */
    public void setLegendCfg(LegendBean legendBean) throws JSONException {
        JSONObject jsonObject=new JSONObject();
        // A null bean leaves the object empty, so nothing is written and any earlier legend stays
        // in place.
        if(legendBean!=null){
            jsonObject.put("align", legendBean.getAlign());
            jsonObject.put("enabled", legendBean.isEnable());
            jsonObject.put("verticalAlign", legendBean.getValign());
        }
        
        if(jsonObject.length()>0) retChartJson.put("legend", jsonObject);
    }

	
	
	/**
	 * 数据y轴设置 (创建一个json参数对象)
	 * */
	public void setYAxisCfg(List<YaxisBean> yAxisBeanList,String alignType,int min) throws JSONException{
		if(yAxisBeanList==null) return;
		JSONArray arryObj=new JSONArray();
		// Builds one axis object per bean. The same min and label alignment apply to every axis,
		// and index order matches the list order.
		for(YaxisBean temp : yAxisBeanList) {
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("lineWidth",1);
		
		List<String> yyList =temp.getyValue();
		// Categories are written only for a non-empty list, so numeric axes omit them.
		if(yyList!=null&&yyList.size()>0){
			JSONArray yjsonArray=new JSONArray();
			for(String str:yyList) yjsonArray.put(str);
			jsonObject.put("categories", yjsonArray);
		}
		
		jsonObject.put("min", min);
		
		//进行y轴y向左偏
		JSONObject jsonLabel=new JSONObject();
		jsonLabel.put("align", alignType);
		jsonObject.put("labels", jsonLabel);
		
		JSONObject titile=new JSONObject();
		titile.put("text", temp.getTitle());
		if(titile.length()>0){
			jsonObject.put("title", titile);
		}
		arryObj.put(jsonObject);
		}
		if(arryObj.length()>0)  retChartJson.put("yAxis", arryObj);
	}

	/**
	 * 数据x轴设置
	 * */
	public void setXAxisCfg(XaxisBean xaxisBean) throws JSONException {
		
		if(xaxisBean==null)return;
		//年月日
		JSONObject xAxis=new JSONObject();
		JSONArray jsonArray=new JSONArray();
		// getxValue must not be null, or this loop throws.
		for(String str:xaxisBean.getxValue()) jsonArray.put(str);
		
		xAxis.put("categories", jsonArray);
		JSONObject xAxisTitle=new JSONObject();
		// The title object is attached before its text is filled in. This works because put stores
		// the reference, not a copy.
		xAxis.put("title", xAxisTitle);
		xAxisTitle.put("text", xaxisBean.getTitle());
		
		retChartJson.put("xAxis", xAxis);
	}
	
	/**
     *设置数据的title.注（图例不对）
     */
    public void setTitleCfg(TitleBean titleBean) throws JSONException {
      if(titleBean!=null){	  
    	  JSONObject titleObj=new JSONObject();
    	  titleObj.put("text", titleBean.getText());
      	 
      if(titleObj.length()>0) retChartJson.put("title", titleObj);
      }
    }


    /**
     *数据有关提示的设置
     */
    public void setTooltipCfg(ToolTipBean toolTipBean) throws JSONException {
       // A null bean writes nothing and keeps any earlier tooltip.
       JSONObject toolTobj=new JSONObject();
       if(toolTipBean!=null){
    	   toolTobj.put("valueSuffix", toolTipBean.getValueSuffix());
    	   toolTobj.put("valuePrefix", toolTipBean.getValuePrefix());
       }
       if(toolTobj.length()>0)retChartJson.put("tooltip", toolTobj);
    }

  /**
   * 导出功能设置
  */
    public void setExportCfg(ExportBean exportBean) throws JSONException {
        JSONObject exportObj=new JSONObject();
      // "exporting" is always written, and it is disabled unless a bean enables it.
      if(exportBean==null){
    	  exportObj.put("enabled", false);
    	   }else{
    	   exportObj.put("enabled", exportBean.isEnable());
      }
      retChartJson.put("exporting", exportObj);
    }
    
    /**
     * 数据项的图例
     * */
    public void setColors(String[] colorVal) throws JSONException {
        // A null array leaves any earlier colors. Otherwise the colors keep the array order.
        if(colorVal!=null){
       	 JSONArray colorarry=new JSONArray();
       	 for(String color:colorVal) colorarry.put(color);
       	     retChartJson.put("colors", colorarry);
        }
   }
    /**
     * 底部链接说明  
     * */
    public void setCredits(CreditBean creditBean) throws JSONException {
        JSONObject creditObj=new JSONObject();
        // A null bean writes only enabled:false. Otherwise the defaults set next are overwritten
        // by the bean's enable, href and text values.
        if(creditBean==null) { 
        	creditObj.put("enabled", false);
        	 retChartJson.put("credits", creditObj); 
        	 return;
        	 }
        creditObj.put("text", "示例科技");
        creditObj.put("href", "");
        
        if(creditBean==null){
       	 
       	 //不进行底边栏的连接
            retChartJson.put("credits", creditObj);
            return;
        }
        
        creditObj.put("enabled", creditBean.isEnable());
        creditObj.put("href", creditBean.getHref());
        creditObj.put("text", creditBean.getText());
        
       retChartJson.put("credits", creditObj);
    }
    
    /**
     * 二维数据设置
     * */
    public void setLineData(Map<String,List>temp) throws JSONException{
		JSONArray arry=new JSONArray();
    	// Adds one series per map key, in the map's iteration order, and replaces any earlier
    	// "series". A null map throws NullPointerException.
    	for(String key:temp.keySet()){
    		JSONObject jsonObject=new JSONObject();
    		jsonObject.put("name", key);
    		List datalits=temp.get(key);
    		JSONArray jsonArray=new JSONArray();
    		for(int i=0;i<datalits.size();i++) jsonArray.put(datalits.get(i));
    		jsonObject.put("data", jsonArray);
    		arry.put(jsonObject);
    	}
    	retChartJson.put("series", arry);
	}
    
    
    
    /**
     * 将单个数据项转换为对象数据，例如color,xname;填充mapData
     * @param mapData
     * @param seriesMap
     * @param index
     * @param xNamesValue
     * @throws JSONException
     */
    	private void makeEveryDataItem(JSONObject mapData, Object seriesMap, int index, Object xNamesValue) throws JSONException {
    		
    		// Fills in defaults on the caller's map, then copies across only color, dataLabels, x,
    		// y and name. For example, {y:5.0} at index 2 with the x name "Mar" becomes {x:2,
    		// y:5.0, name:"Mar"}, and the input map now also holds x and name.
    		if(mapData == null || seriesMap == null) return;
    		String key;
    		Map map = (Map)seriesMap;
    		
    		//先对当前的数据项设置x name 取值
    		if(!map.containsKey("x"))
    			map.put("x", index);
    		if(!map.containsKey("name")) {
    			if(xNamesValue != null) map.put("name", xNamesValue);
    			
    		}
    		//copy the data item's values
    		Iterator iter = map.keySet().iterator();
    		
    		while(iter.hasNext()) {
    			key = (String)iter.next();
    			
    			if(key.equals("color")) {
    				mapData.put("color", map.get(key));
    			}
    			else if(key.equals("dataLabels")) {
    				JSONObject dataLables = new JSONObject();
    				
    				praseDataLables(dataLables, map.get(key));
    				
    				mapData.put("dataLabels", dataLables);
    			}
    			else if(key.equals("x")) {
    				mapData.put("x", map.get("x"));
    			}
    			else if(key.equals("y")) {
    				mapData.put("y", map.get("y"));
    			}
    			else if(key.equals("name")) {
    				mapData.put("name", map.get("name"));
    			}
    		}
    	}

    	/**
    	 * 设置常用图表的数据
    	 * @param jsonData
    	 * @param dataValue
    	 * @param xNamesVal
    	 * @pre jsonObj 不为null, dataValue不为null
    	 * @throws JSONException
    	 */
    	private void makeLineBarPieData(JSONArray jsonData, Object dataValue, JSONArray xNamesVal) throws JSONException {
    		
    		int i;
    		Object oSames;
    		List dataArry;
    		Object yValue;
    		
    		if(jsonData == null || dataValue == null) return;
    		
    		dataArry = (List)dataValue;
    		
    		// For ["3.5", "NaN", 2.0] with names ["a","b","c"], the result is [{x:0, y:3.5,
    		// name:"a"}, {x:2, y:2.0, name:"c"}]. Skipped points keep their gap in x.
    		for(i = 0; i < dataArry.size(); i++) {
    			yValue = dataArry.get(i);

    			// A null item ends the whole conversion, so later points are lost rather than
    			// skipped.
    			if(yValue == null) return;
    			
    			// If there are fewer names than points, the remaining points get no name.
    			if(xNamesVal == null || i >= xNamesVal.length()) oSames = null;
    			else
    				oSames = xNamesVal.get(i);
    			
    			JSONObject mapData = new JSONObject();
    			
    			if(yValue instanceof Map) {
    				Map map = (Map)yValue;
    				if(map.containsKey("y")) {
    					// The y value in a point map must be a Double, or the cast throws.
    					double dValue = (Double)map.get("y");
    					if(dValue != SYS_NULL_VALUES)
    						makeEveryDataItem(mapData, map, i, oSames);
    				}
    			}
    			else
    			{
    				double dValue = 0.0;
    				
    				if(yValue instanceof String) {
    					// These two strings are skipped one at a time. Any other non-numeric
    					// string makes parseDouble throw NumberFormatException.
    					if(("NaN".equals((String)yValue)) || "∞".equals((String)yValue))
    						continue;
    					
    					dValue = Double.parseDouble((String)yValue);
    				}
    				else
    					dValue = ((Double)yValue).doubleValue();
    				
    				if(dValue !=SYS_NULL_VALUES) {
    					mapData.put("x", i);
    					mapData.put("y",dValue);
    					mapData.put("name", oSames);
    					
    				}
    			}
    			
    			// Sentinel points and maps without y leave mapData empty, so they are not added.
    			if(mapData.length() > 0) 
    				jsonData.put(mapData);
    		}
    	}

    /**
     * 对线性图数据项的表格说明区间中的格式进行定义
     * */
     private void praseDataLables(JSONObject dataLabelsJSON, Object value) throws JSONException {
    		String str,key;
    		
    		if(dataLabelsJSON == null || value == null) return;
    		
    		// Each value must have the boxed type that its key expects (Integer, String or
    		// Boolean), or the cast throws. Unknown keys are ignored.
    		Map map = (Map)value;
    		Iterator iter = map.keySet().iterator();
    		
    		while(iter.hasNext()) {
    			key = (String)iter.next();
    			
    			if(key.equals("align")) {
    				// An int align such as 1 becomes "center" through alignString.
    				str = alignString((Integer)map.get(key));
    				dataLabelsJSON.put("align", str);
    			}
    			else if(key.equals("verticalAlign")) {
    				str = verticalAlignString((Integer)map.get(key));
    				dataLabelsJSON.put("verticalAlign", str);
    			}
    			else if(key.equals("color")) {
    				str = (String)map.get(key);
    				dataLabelsJSON.put("color", str);
    			}
    			else if(key.equals("enabled")) {
    				dataLabelsJSON.put("enabled", ((Boolean)map.get(key)).booleanValue());
    			}
    			else if(key.equals("format")) {
    				str = (String)map.get(key);
    				dataLabelsJSON.put("format", str);
    			}
    			else if(key.equals("inside")) {
    				dataLabelsJSON.put("inside", ((Boolean)map.get(key)).booleanValue());
    			}
    			else if(key.equals("rotation")) {
    				dataLabelsJSON.put("rotation", ((Integer)map.get(key)).intValue());
    			}
    			else if(key.equals("style")) {
    				String strStyle = (String)map.get(key);
    				
    				dataLabelsJSON.put("style", strStyle);
    			}
    			else if(key.equals("staggerLines")) {
    				dataLabelsJSON.put("staggerLines", ((Integer)map.get(key)).intValue());
    			}
    			else if(key.equals("step")) {
    				dataLabelsJSON.put("step", ((Integer)map.get(key)).intValue());
    			}
    		}
    	}



     /**
      *设置面积图各种图的类型的样式
      *
      * */
 private void prasePlotOptionsArea(JSONObject plotOptObj, Object plotOptionsValues) throws JSONException {
		
		// A null options map is treated as empty, so the pie defaults below are still applied.
		if(plotOptObj == null) return;
		
		if(plotOptionsValues == null) plotOptionsValues = new HashMap();
		
		// Starts from any existing plotOptions, so keys already present are merged into rather
		// than replaced.
		JSONObject plotJson = this.getTheJsonObj(plotOptObj, "plotOptions");
		
		String key = null;
		Map map = (Map) plotOptionsValues;
		Iterator iter = map.keySet().iterator();
		
		while(iter.hasNext()) {
			key = (String)iter.next();
			
			if(key.equals("series")) {
				Object valObj = map.get(key);
				
				JSONObject seriesJson = getTheJsonObj(plotJson, "series");
				
				// Only "stacking" and "dataLabels" inside the series map are read.
				prasePlot_seriesArea(seriesJson, valObj);
				
				if(seriesJson.length() > 0)
					plotJson.put("series", seriesJson);
			} 
		}	
		
		
		JSONObject pieJson = getTheJsonObj(plotJson, "pie");
		
		// Each pie default is added only when that key is missing, so values set earlier win.
		if(!pieJson.has("allowPointSelect")) pieJson.put("allowPointSelect", true);
		if(!pieJson.has("cursor")) pieJson.put("cursor", "pointer");
		if(!pieJson.has("showInLegend")) pieJson.put("showInLegend", true);
		if(!pieJson.has("dataLabels")) {
			JSONObject dataLablesJson = this.getTheJsonObj(pieJson , "dataLabels");
		    // Since dataLabels was absent, getTheJsonObj returns a new empty object here, so the
		    // percentage format, with two decimals, is always applied.
		    if(!dataLablesJson.has("format")) {
		    	dataLablesJson.put("format", "{point.percentage:.2f}%");
		    	pieJson.put("dataLabels", dataLablesJson);
		    }			
		}
		plotJson.put("pie", pieJson);
	    // The pie object always has at least three keys at this point, so plotOptions is always
	    // written.
	    if(plotJson.length() > 0)
	    	plotOptObj.put("plotOptions", plotJson);	
	}    
  
  /**
   * Fills obj in place. The caller decides whether to attach it, based on whether it ended up
   * non-empty.
   */
  private void prasePlot_seriesArea(JSONObject obj, Object value) throws JSONException {
		
		if(obj == null || value == null) return;
		
		String key = null;
		Map map = (Map)value;
		Iterator iter = map.keySet().iterator();
		
		while(iter.hasNext()) {
			key = (String)iter.next();
			
			if(key.equals("stacking")) {
				String strval = (String)map.get(key);
				obj.put("stacking", strval);
			}
			else if(key.equals("dataLabels")) {
				Object objVal = map.get("dataLabels");
				
				JSONObject jsonObjVal = new JSONObject();
				praseDataLables(jsonObjVal, objVal);
				if(jsonObjVal.length() > 0) obj.put("dataLabels", jsonObjVal);
			}
		}
	}



  /**
   * 设置系列数据
   * @param seriesArea
   * @param chartTypes
   * @throws JSONException 
   */
	private void praseSeriesArea(List<Map> seriesArea, int[] chartTypes) throws JSONException{
		
		if(seriesArea == null) return;
		
		
		// strName is assigned but not read again in this method.
		String chartTypeStr = null, strName = null;
		JSONArray xNamesVal = null;
		Object oChartType = "";
		Object yValue;//y轴name数据原始数据
		
		Object oVal = null;
		

		//得到之前add的图表属性的的类型type;
		if(retChartJson.has("chart")) {
			// The chart type set by setChartProperty is the default type for every series.
			oVal = retChartJson.get("chart");
			if(((JSONObject)oVal).has("type")) {
				oChartType = ((JSONObject)oVal).get("type");
				if(oChartType != null) {
					chartTypeStr = (String)oChartType;
				}
			}
		}
		
		if(retChartJson.has("xAxis")) {
			// Reads the first category list, which pie points use as their names.
			JSONArray jsonDataVal=(JSONArray)retChartJson.get("xAxis");
			if(jsonDataVal.length()>0){
			if(((JSONObject)jsonDataVal.get(0)).has("categories"))
			 {				//yyy,mm,dd
				xNamesVal =(JSONArray) ((JSONObject)jsonDataVal.get(0)).get("categories");
			 }
			}
		}
		
		JSONArray arryDataObject=new JSONArray();
		int index = 0;
		for(Map temp : seriesArea) {
		JSONObject jsonObject=new JSONObject();
			//每个系列可单独指定类型，否则沿用图表的类型
			String seriesType = chartTypeStr;
			// A per-series type overrides the chart type. With chartTypes {0,6}, series 0 is built
			// as line and series 1 as pie. Codes that getChartType maps to null, such as 12, make
			// seriesType null, which is then handled as line data.
			if(chartTypes != null && index < chartTypes.length) {
				seriesType = getChartType(chartTypes[index]);
				if(seriesType != null) jsonObject.put("type", seriesType);
			}
			
			if(temp.containsKey("name")) {
				strName = (String)temp.get("name");
			}
			
			Iterator iter = temp.keySet().iterator();		
			while(iter.hasNext()) {
				String str = (String)iter.next();
				if(str.equals("data")) {
					
					JSONArray dataArry=new JSONArray();
					yValue = temp.get(str);//获取y轴数据值
					
					// Only line, spline, bar, column and pie produce a data array. For other
					// types, such as area, the series gets no "data" key.
					if(seriesType == null || seriesType.equals("line") || seriesType.equals("spline") || seriesType.equals("bar") || seriesType.equals("column") ) {
						//普通线性图数据值设置
						makeLineBarPieData(dataArry, yValue, null);
					} else if(seriesType.equals("pie")) {
						makeLineBarPieData(dataArry, yValue, xNamesVal);
					}
					if(dataArry.length() > 0) jsonObject.put("data", dataArry);
				}
				else if(str.equals("name")) {
					String temStr=(String) temp.get(str);
					jsonObject.put("name", temStr);
				}
				else if(str.equals("xAxis")) {
					jsonObject.put("xAxis", temp.get(str));
				}
				else if(str.equals("yAxis")) {
					jsonObject.put("yAxis", temp.get(str));
				}
				else if(str.equals("dataLabels")) {
					Object objVal = temp.get(str);
					JSONObject jsonObjVal =new  JSONObject();
					praseDataLables(jsonObjVal, objVal);
					if(jsonObjVal.length() > 0) jsonObject.put("dataLabels", jsonObjVal);
				}
				else if(str.equals("color")) {
					String colorValue=(String) temp.get(str);
					jsonObject.put("color", colorValue);
				}
			}
			arryDataObject.put(jsonObject);			
			index++;
		}
		
		// An empty list writes nothing, so any series from setLineData stays.
		if(arryDataObject.length() > 0)
			retChartJson.put("series", arryDataObject);
	}
	
	
	private String getChartType(int chartType) {
		
		
		String chartTypeStr = null;
		
		// Codes 2 and 3 both give column, 4 and 5 give bar, and 7 and 11 give area. Code 12 and
		// any unlisted code return null.
		switch(chartType) {
		case  0://普通的线性图
			chartTypeStr = "line";
			break;
		case  1://弧形的线性图
			chartTypeStr = "spline";
			break;
		case 2://普通的柱状图
			chartTypeStr = "column";
			break;
			
		case 3://堆叠的柱状图
			chartTypeStr = "column";
			break;
		case 4://普通的横度图
			chartTypeStr = "bar";
			break;
		case 5://堆叠的横度图
			chartTypeStr = "bar";
			break;
		case 6://饼图
			chartTypeStr = "pie";
			break;
		case 7://普通的面积图
			chartTypeStr = "area";
			break;
		case 8: //弧形的曲线面积图
			chartTypeStr = "areaspline";
			break;
		case 9: //气泡
			chartTypeStr = "bubble";
			break; 
		case 10://仪表图
			chartTypeStr = "gauge";
			break;
		case 11://dashboards 里的普通区间图
			chartTypeStr = "area";
			break;
		case 12://面积图
			
			break;
		}
		
		return chartTypeStr;
	}
	
	
  	
	//获取对应的chartjson
	public String creatChartJson() {
		// Serializes the current state without clearing it, so more setter calls can follow and it
		// can be called again.
		return retChartJson.toString();
	}

	/**
	 *@return 返回生成图表的json数据
	 */
	public String getChartJSONString(ChartCfgBean chartCfgBean) {
		
		// Returns null for a null bean. Otherwise it returns the same string as creatChartJson.
		if(chartCfgBean == null) return null;
		
		int chartType= 0;
		 Map gaugePointers = null;
		
		if(chartType == 12 || (gaugePointers != null && gaugePointers.containsKey("type") && ((Integer)gaugePointers.get("type")).intValue() == 12)) {
			int[] chartTypes;
			
			if(gaugePointers != null && gaugePointers.containsKey("chartTypes")) {
				chartTypes = (int[])gaugePointers.get("chartTypes");
			}
			
		}
		
		
		
		return retChartJson.toString();
	}
	
}
