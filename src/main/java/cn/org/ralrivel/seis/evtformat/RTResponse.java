package cn.org.ralrivel.seis.evtformat;

import JSci.maths.Complex;

import java.io.Serializable;

public class RTResponse implements Serializable {
	static final long serialVersionUID = 6388557053879989321L;

  /**
   * 把UNIBUF原始数据转换成用其他物理单位表示的比例因子数
   */
  private double calibFactor;

  /**
   * 校准信号的周期
   */
  private double calper;

  /**
   * 比例因子
   */
  private double scaleFactor;

  /**
   * 传递函数的零点的个数
   */
  private int zeroNum;

  /**
   * 传递函数的极点的个数
   */
  private int poleNum;

  /**
   * 传递函数的零点
   */
  private Complex[] zero;

  /**
   * 传递函数的极点
   */
  private Complex[] pole;

  /**
   * 原始数据的类别
   */
  private int originalType;

  /**
   * the constructor
   */
  public RTResponse() {
  }

  /**
   * 得到UNIBUF原始数据到其他物理单位的比例因子数
   * 
   * @return 比例因子数
   */
  public double getCalibFactor() {
    return calibFactor;
  }

  /**
   * 设置UNIBUF原始数据到其他物理单位的比例因子数
   * 
   * @param newCalibFactor
   */
  public void setCalibFactor(double newCalibFactor) {
    calibFactor = newCalibFactor;
  }

  /**
   * 设置校准信号的周期
   * 
   * @param newCalper
   */
  public void setCalper(double newCalper) {
    calper = newCalper;
  }

  /**
   * 得到校准信号的周期
   * 
   * @return 校准信号的周期
   */
  public double getCalper() {
    return calper;
  }

  /**
   * 设置比例因子
   * 
   * @param newScaleFactor
   *          新的比例因子
   */
  public void setScaleFactor(double newScaleFactor) {
    scaleFactor = newScaleFactor;
  }

  /**
   * 返回比例因子
   * 
   * @return 比例因子
   */
  public double getScaleFactor() {
    return scaleFactor;
  }

  /**
   * 设置传递函数的零点，同时设置零点个数
   * 
   * @param newZero
   *          零点数组
   */
  public void setZero(Complex[] newZero) {
    zero = newZero;
    if (zero == null) {
      zeroNum = 0;
    } else {
      zeroNum = zero.length;
    }
  }

  /**
   * 返回传递函数的零点
   * 
   * @return 传递函数的零点
   */
  public Complex[] getZero() {
    return zero;
  }

  /**
   * 设置传递函数的极点，同时设置极点的个数
   * 
   * @param newPole
   *          极点数组
   */
  public void setPole(Complex[] newPole) {
    pole = newPole;
    if (pole == null) {
      poleNum = 0;
    } else {
      poleNum = pole.length;
    }
  }

  /**
   * 返回传递函数的极点
   * 
   * @return 传递函数的极点
   */
  public Complex[] getPole() {
    return pole;
  }

  /**
   * 返回传递函数的零点的个数
   * 
   * @return 传递函数的零点的个数
   */
  public int getZeroNum() {
    return zeroNum;
  }

  /**
   * 返回传递函数的极点的个数
   * 
   * @return 传递函数的极点的个数
   */
  public int getPoleNum() {
    return poleNum;
  }

  /**
   * 设置原始数据的类别
   * 
   * @param newOriginalType
   *          新的原始数据的类别
   */
  public void setOriginalType(int newOriginalType) {
    originalType = newOriginalType;
  }

  /**
   * 返回原始数据的类别
   * 
   * @return 原始数据的类别
   */
  public int getOriginalType() {
    return originalType;
  }
}
