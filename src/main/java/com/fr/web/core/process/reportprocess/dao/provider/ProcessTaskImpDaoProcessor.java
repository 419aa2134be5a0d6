package com.fr.web.core.process.reportprocess.dao.provider;

import com.fr.data.core.db.dml.WhereCondition;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;

import java.util.List;

/**
 * 用于面子模块和自定义模块中ProcessTask别名

 */
public interface ProcessTaskImpDaoProcessor extends FRProcessDaoProcessor<ProcessTaskImpl> {
    public static final String XML_TAG = "ProcessTaskImpDaoProcessor";


    /**
     * This overload takes no operator code. Use the three-argument form to compare with another
     * WhereCondition operator.
     */
    public List<ProcessTaskImpl> listByFieldValue(
            String fieldName,
            Object fieldValue) throws Exception;

    public List<ProcessTaskImpl> listByFieldValue(
            String fieldName,
            Object fieldValue, // 字段值
            int fieldOper    // WhereCondition.EQ 等WhereCondition所对应的运算符

    ) throws Exception;

    /**
     * fieldNames, fieldValues and fieldOpers hold one condition per index, each operator a
     * WhereCondition code as in the single-field form. sortFieldName and asc set the result order.
     */
    public List<ProcessTaskImpl> listByFieldsAndSort(
            String[] fieldNames,
            Object[] fieldValues,
            int[] fieldOpers,
            String sortFieldName,
            boolean asc) throws Exception;

    /**
     * 根据用户提供的查询条件查询ProcessTaskImpl并按照指定的字段顺序排序
     *
     * @param cd            用户提供的查询条件
     * @param attr          排序所依据的字段名
     * @param isASCOrder    是否按照升序来排序
     * @return List 返回一个ProcssTaskImpl的ArrayList
     */
    public List<ProcessTaskImpl> listByCustomWhereConditionAndSort(
            WhereCondition cd,
            String attr,
            boolean isASCOrder) throws Exception ;

    /**
     * 返回所有ProcessTaskImpl按照指定属性所排序的结果
     *
     * @param sort 排序的字段名
     * @param asc  是否按照升序来排序
     * @return List 返回一个ProcssTaskImpl的ArrayList
     */
    public List<ProcessTaskImpl> listAndSort(String sort, boolean asc) throws Exception;

    /**
     * 根据流程任务id更新任务状态 
     *
     * @param processTaskId 流程任务id
     * @param opt_state 流程任务经历的状态
     * @return 更新结果
     */
    public boolean updateState(long processTaskId, int opt_state) throws Exception;

    /**
     * 根据流程任务id更新批注 
     *
     * @param processTaskId 流程任务id
     * @param note  批注
     * @return 更新结果
     */
    public boolean updateNote(long processTaskId, String note) throws Exception;

    /**
     * 根据流程任务id更新子任务
     *
     * @param processTaskId 流程任务id
     * @param sonTask  子任务
     * @return 更新结果
     */
    public boolean updateSonTask(long processTaskId, String sonTask) throws Exception;

    /**
     * 根据流程任务id更新流程流转情况
     *
     * @param processTaskId 流程任务id
     * @param is_alerted 是否提示
     * @return 更新结果
     */
    public boolean updateAlerted(long processTaskId, boolean is_alerted) throws Exception;
}
