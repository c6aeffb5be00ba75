/*
 * Picks one setup warning for a report from its list of pages, walking them in list order and
 * checking whether each relevant page has real user choices. A missing data source or data view,
 * or a filter problem, ends the scan at once. The first column, chart or crosstab page that has
 * choices ends it with none. An empty one of these only leaves a pending warning.
 */
package com.inet.adhoc.base.page;

import com.inet.adhoc.base.model.Emptiable;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.model.filter.FilterExpression;
import com.inet.adhoc.base.model.filter.FilterOperator;
import com.inet.adhoc.base.model.filter.FilterSet;

import java.util.List;

public class WarningEvaluator {
    
    /**
     * toString yields the message key, e.g. warning.noDataSource.
     */
    public enum Warning{
        noDataSource(PageType.Datasource),
        noDataView(PageType.DataView),
        complexFilter(PageType.Filter),
        equalFilter(PageType.Filter),
        emptyColumns(PageType.Column),
        emptyChart(PageType.Chart),
        emptyCrosstab(PageType.Crosstab),
        pagelimit(PageType.Filter),
        none(null);


        private final PageType relatedType;
        
        private Warning(PageType type){
            relatedType=type;
        }
        
        /**
         * @return the warningKey
         */
        @Override
        public String toString() {
            return "warning." + name();
        }
    }

    /**
     * Find the most important Warning for a list of Pages
     * @param pages
     * @return Warning
     */
    public static Warning findWarning(List<Page> pages) {
        // Pending warning from empty Column or Chart pages, returned only if the loop ends without
        // an earlier return.
        Warning nextWarning = null;
        for (Page page : pages) {
            // A page counts as filled when its choices are non-null and either not Emptiable or
            // not empty according to isEmpty2.
            boolean hasChoices=page.getUserChoices() != null && (!(page.getUserChoices() instanceof Emptiable)|| !((Emptiable) page.getUserChoices()).isEmpty2());

            switch (page.getType()) {
                case Datasource:
                    if(!hasChoices){
                        return Warning.noDataSource;
                    }
                    break;
                case DataView:
                    if(!hasChoices){
                        return Warning.noDataView;
                    }
                    break;
                case Column:
                    if(!hasChoices){
                        // Overwrites a pending emptyChart, while Chart never replaces a pending
                        // warning; e.g. Datasource (filled), Column (empty), Chart (empty) ends
                        // with emptyColumns.
                        nextWarning= Warning.emptyColumns;
                    }else{
                        return Warning.none;
                        }
                    break;
                case Chart:
                    if(!hasChoices){
                        if(nextWarning==null){
                            nextWarning= Warning.emptyChart;
                        }
                    }else{
                        return Warning.none;
                        }
                    break;
                case Crosstab:
                    if(!hasChoices){
                        if(nextWarning==null){
                            // Returns at once only when nothing is pending; with emptyColumns or
                            // emptyChart pending, the scan goes on.
                            return Warning.emptyCrosstab;
                        }
                    }else{
                        return Warning.none;
                        }
                    break;
                case Filter:
                    Warning filterWarning=filterWarning(page.getUserChoices());
                    if(filterWarning !=null){
                        return filterWarning;
                        }
                    break;
                default:
                    break;
            }
        }
        return nextWarning==null?Warning.none:nextWarning;
    }

    /**
     * Evaluates the user choices of the filter page.
     * @param userChoices the filter user choices
     * @return the filter warning, or null if there is none
     */
    private static Warning filterWarning(ModelElement userChoices) {
        // Same filled test as in findWarning, applied before the choices are treated as a
        // FilterSet.
        if(userChoices != null && (!(userChoices instanceof Emptiable)|| !((Emptiable) userChoices).isEmpty2())){            
            boolean hasEqual=false;
            FilterSet filter=(FilterSet) userChoices;
            for(ValueObjectList<FilterExpression> vol:filter.getGroups().getItems()){
                if(!vol.isEmpty2()){
                    int size=vol.getSize();
                    for(FilterExpression expression:vol.getItems()){
                        // Only a group holding exactly one expression with EQUAL counts; a larger
                        // group never does, whatever its operators.
                        if(expression.getOperator()==FilterOperator.EQUAL&&size==1){
                            hasEqual=true;                            
                        }
                    }
                }
            }
            // equalFilter is checked before complexFilter: six groups with one single-EQUAL group
            // give equalFilter, six without give complexFilter, and five give null.
            if(hasEqual){
                return WarningEvaluator.Warning.equalFilter;
            }
            
            // check complex filter
            if(filter.getGroups().getSize()>5){
                return WarningEvaluator.Warning.complexFilter;
            }
            
          
        }
        return null;
    }
    
    
    
}
